package j0

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

/** Stand-in for the app's own copy of androidx's DocumentFile: it hands each call on to the served one. */
class a_2(private val file: DocumentFile) {
    fun j(): Uri = file.uri

    fun h(): String? = file.name

    fun b(mimeType: String, name: String): a_2? = file.createFile(mimeType, name)?.let(::a_2)

    fun c(): Boolean = file.delete()

    fun d(): Boolean = file.exists()

    fun o(): List<a_2> = file.listFiles().map(::a_2)

    fun p(name: String): Boolean = file.renameTo(name)

    fun findFile(name: String): a_2? = file.findFile(name)?.let(::a_2)

    fun createDirectory(name: String): a_2? = file.createDirectory(name)?.let(::a_2)

    companion object {
        fun g(context: Context, uri: Uri): a_2? = DocumentFile.fromTreeUri(context, uri)?.let(::a_2)
    }
}
