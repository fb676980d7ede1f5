package oe

import androidx.core.net.toUri
import i5.c_2
import j0.a_2

object e_2 {
    /** The folder that a uri string names. */
    fun e(uri: String): a_2? = a_2.g(c_2.c(), uri.toUri())

    /** The child with that name, or null. */
    fun c(dir: a_2, name: String): a_2? = dir.findFile(name)

    /** The child folder with that name, made when missing. */
    fun g(dir: a_2, name: String): a_2? = c(dir, name) ?: dir.createDirectory(name)
}
