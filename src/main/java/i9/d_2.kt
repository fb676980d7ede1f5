package i9

object d_2 {
    /** The store this build is for. */
    var h = b_2.GOOGLE
}
