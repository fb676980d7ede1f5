package i5

object h_2 {
    /** Whether this is a test build. */
    var c = false
}
