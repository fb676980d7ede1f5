package s5

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

/** Persisted read and write grants on picked trees. A uri is covered by the grant on its tree. */
object b_2 {
    private const val FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

    private fun treeOf(uri: Uri): Uri = DocumentsContract.buildTreeDocumentUri(uri.authority, DocumentsContract.getTreeDocumentId(uri))

    fun f(context: Context, uri: Uri) = context.contentResolver.takePersistableUriPermission(treeOf(uri), FLAGS)

    fun d(context: Context, uri: Uri): Boolean {
        val tree = treeOf(uri)
        return context.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isReadPermission && it.isWritePermission }
    }

    fun e(context: Context, uri: Uri) = context.contentResolver.releasePersistableUriPermission(treeOf(uri), FLAGS)
}
