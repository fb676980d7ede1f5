package oe

import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import i5.c_2

object e_2 {
    /** The folder that a uri string names. */
    fun e(uri: String): DocumentFile? = DocumentFile.fromTreeUri(c_2.c(), uri.toUri())

    /** The child with that name, or null. */
    fun c(dir: DocumentFile, name: String): DocumentFile? = dir.findFile(name)

    /** The child folder with that name, made when missing. */
    fun g(dir: DocumentFile, name: String): DocumentFile? = c(dir, name) ?: dir.createDirectory(name)
}
