package rs.core

class RsError(val id: String, private val message: String?) {
    constructor(id: String, cause: Throwable) : this(id, cause.message)

    fun c(): String? = message
}
