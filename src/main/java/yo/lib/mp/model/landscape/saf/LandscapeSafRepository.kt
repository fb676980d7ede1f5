/*
 * Stores landscape files in a document tree reached through DocumentFile, and wraps each write and
 * each deletion in an s_2 task built with i5.a_2.i(). Each saveFile task runs writeText or
 * writeBytes in doRun and calls errorFinish only when the writer returns an error. Both writers
 * follow one path. They resolve the tree with e_2.e and look up the current file with e_2.c. They
 * write to "new_<name>" when that file exists, or to the final name when it does not.
 * replaceOldFile then renames the old file aside, renames the new file into place, and deletes the
 * old one. deleteLandscape deletes every file in the tree and then the tree directory.
 */
package yo.lib.mp.model.landscape.saf

import androidx.documentfile.provider.DocumentFile
import i5.c_2
import java.io.IOException
import java.io.OutputStream
import java.io.PrintWriter
import oe.e_2
import rs.core.RsError
import rs.core.p
import rs.core.task.e0_2
import rs.core.task.s_2
import yo.lib.mp.model.landscape.AcquireNewLandscapeIdTask
import yo.lib.mp.model.landscape.LandscapeDiskRepository

private const val LOG_TAG = "AuthorLandscape.LandscapeSafRepository"

internal class LandscapeSafRepository : LandscapeDiskRepository(LOG_TAG) {
    override fun acquireNewId(): AcquireNewLandscapeIdTask {
        return AcquireNewSafLandscapeIdTask()
    }

    override fun saveFile(id: String, fileName: String, text: String): e0_2 {
        // The task name is the file name. On success, doRun returns without calling errorFinish.
        return object : s_2(i5.a_2.i()) {
            init {
                name = fileName
            }

            override fun doRun() {
                val error = writeText(id, fileName, text)
                if (error != null) {
                    errorFinish(error)
                }
            }
        }
    }

    /**
     * The id is passed on as the tree uri. The argument order differs from the text overload.
     */
    override fun saveFile(id: String, data: ByteArray, fileName: String, mimeType: String): e0_2 {
        return object : s_2(i5.a_2.i()) {
            init {
                name = fileName
            }

            override fun doRun() {
                val error = writeBytes(id, data, fileName, mimeType)
                if (error != null) {
                    errorFinish(error)
                }
            }
        }
    }

    override fun deleteLandscape(landscapeId: String): e0_2 {
        // Logged when the task is created, not when it runs.
        p(LOG_TAG, "deleteLandscape: $landscapeId")
        return object : s_2(i5.a_2.i()) {
            init {
                name = landscapeId
            }

            override fun doRun() {
                // Throws IllegalStateException inside the task if the tree cannot be resolved.
                val landscapeTreeDir = checkNotNull(e_2.e(landscapeId))
                val fileList = landscapeTreeDir.listFiles()
                var i = 0
                val n = fileList.size
                while (i < n) {
                    val file = fileList[i]
                    val fileName = file.name
                    // Each delete result is only logged. A file that fails to delete does not stop
                    // the loop or the attempt to delete the directory.
                    p(LOG_TAG, "deleting ${file.delete()} -> $fileName")
                    i++
                }
                p(LOG_TAG, "deleting dir ${landscapeTreeDir.delete()}")
            }
        }
    }

    private fun replaceOldFile(oldFile: DocumentFile, newFile: DocumentFile, fileName: String): RsError? {
        // Moving the old file aside frees the final name. Example: for "a.json", the old file
        // becomes "old_" + i5.a_2.f() + "_a.json", then "new_a.json" is renamed to "a.json".
        val renamed = oldFile.renameTo("old_" + i5.a_2.f() + "_" + fileName)
        if(!renamed ) {
            // If this rename fails, both files keep their names: the old file stays under the
            // final name and the new data stays in "new_<name>".
            return RsError("error", IOException("Renaming old file"))
        }
        val newRenamed = newFile.renameTo(fileName)
        if(!newRenamed) {
            // If this rename fails, the old file keeps its "old_" name and the new data stays
            // under "new_<name>".
            return RsError("error", IOException("Renaming new file"))
        }
        if(!oldFile.delete()) {
            // A failed delete is only logged, and the swap still counts as a success.
            p(LOG_TAG, "failed removing " + oldFile.uri)
        }
        return null
    }

    /**
     * If the file exists, the bytes go to "new_<name>" and are swapped in by replaceOldFile.
     * Otherwise they are written under the final name. Returns null on success, else the error,
     * also of a failed swap.
     */
    internal fun writeBytes(treeUri: String, bytes: ByteArray, fileName: String, mimeType: String): RsError? {
        p(LOG_TAG, "writing " + fileName + " to file")
        val tree = e_2.e(treeUri)
        if (tree == null) {
            return RsError("error", "Getting tree uri")
        }
        val oldFile: DocumentFile? = e_2.c(tree, fileName)
        val hasOld = oldFile != null && oldFile.exists()
        p(LOG_TAG, "prev file exists $hasOld")
        // Writing to a side name keeps the existing file intact until the new bytes are fully
        // written.
        val newFile = if (hasOld) {
            tree.createFile(mimeType, "new_$fileName")
        } else {
            tree.createFile(mimeType, fileName)
        }
        if (newFile == null) {
            return RsError("error", "Creating file")
        }
        var outputStream: OutputStream? = null
        try {
            val resolver = c_2.c().contentResolver
            // A null stream returns an error. The finally block still runs, with outputStream
            // still null.
            val openedStream: OutputStream = resolver.openOutputStream(newFile.uri) ?: return RsError("error", "Opening output stream")
            outputStream = openedStream
            openedStream.write(bytes, 0, bytes.size)
            openedStream.flush()
            p(LOG_TAG, "writing $fileName ok")
        } catch (e: IOException) {
            p(LOG_TAG, "error $e")
            return RsError("error", "Writing to file")
        } finally {
            outputStream?.close()
        }
        // Existence is checked again after writing, instead of reusing hasOld.
        if (oldFile != null && oldFile.exists()) {
            val replaceError = replaceOldFile(oldFile, newFile, fileName)
            p(LOG_TAG, "replacing old file ok=${replaceError == null}")
            return replaceError
        }
        return null
    }

    /**
     * Same flow as writeBytes, but the text is written through a PrintWriter with the fixed mime
     * type "application/yowindow".
     */
    internal fun writeText(treeUri: String, fileName: String, text: String): RsError? {
        p(LOG_TAG, "writing manifest to file")
        val tree = e_2.e(treeUri)
        if (tree == null) {
            return RsError("error", "Getting tree uri")
        }
        val oldFile: DocumentFile? = e_2.c(tree, fileName)
        val hasOld = oldFile != null && oldFile.exists()
        p(LOG_TAG, "prev file exists $hasOld")
        val newFile = if (hasOld) {
            tree.createFile("application/yowindow", "new_$fileName")
        } else {
            tree.createFile("application/yowindow", fileName)
        }
        if (newFile == null) {
            return RsError("error", "Creating file")
        }
        var outputStream: OutputStream? = null
        try {
            val resolver = c_2.c().contentResolver
            val openedStream: OutputStream = resolver.openOutputStream(newFile.uri) ?: return RsError("error", "Opening output stream")
            outputStream = openedStream
            // A PrintWriter built on an OutputStream encodes with the platform default charset and
            // has no automatic line flushing.
            val stream = PrintWriter(openedStream)
            stream.write(text)
            // PrintWriter reports write errors through checkError() rather than throwing.
            stream.close()
            if (stream.checkError()) {
                return RsError("error", "Writing to file")
            }
            p(LOG_TAG, "writing text ok to ${newFile.uri}")
        } catch (e: IOException) {
            p(LOG_TAG, "error $e")
            return RsError("error", "Writing to file")
        } finally {
            outputStream?.close()
        }
        if (oldFile != null && oldFile.exists()) {
            val replaceError = replaceOldFile(oldFile, newFile, fileName)
            p(LOG_TAG, "replacing old file ok=${replaceError == null}")
            return replaceError
        }
        return null
    }

}
