package rs.core

/** The app's log. */
fun p(tag: String, message: String) = println("$tag: $message")

fun severe(message: String) = println("SEVERE: $message")
