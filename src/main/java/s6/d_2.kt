package s6

/** A purchase. */
class d_2(private val productId: String) {
    fun b(): String = productId
}
