/*
 * Keeps the user-chosen storage tree uri, read by b_2.E() and written by b_2.H0, and builds the
 * YoWindow, my and imported folders under it as DocumentFiles. isInitialized requires
 * YoStorage.isSafAvailable and s5.b_2.d on the stored uri. initializeWithUri stores the tree root
 * uri and builds the folders, clearing the stored uri if that fails. forgetCurrentStorageFolder
 * clears it and passes the old uri to s5.b_2.e. Both notify
 * LandscapeStorageNotifier.dispatchMajorChange when they complete. initDirs is the one place that
 * resolves the folders. It caches them in storageFiles, which getDir reads without rebuilding.
 */
package yo.lib.mp.model.landscape.saf

import android.annotation.SuppressLint
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import g6.m_2
import i5.c_2
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import oe.e_2
import r5.l_2
import rs.core.p
import rs.core.severe
import yo.core.options.b_2
import yo.lib.mp.model.landscape.author.LandscapeStorageNotifier
import yo.lib.mp.model.storage.LandscapeStorageAccess
import yo.lib.mp.model.storage.YoStorage

class LandscapeStorage : LandscapeStorageAccess() {

    /**
     * Taken once, when the object is constructed.
     */
    private val context = c_2.c()
    /**
     * Replaced only by a successful initDirs. Forgetting the folder does not clear it.
     */
    private var storageFiles: StorageFiles? = null
    /**
     * Only decides whether initDirs logs the uri. Resetting it makes the next initDirs log again.
     */
    private var isDirectoriesInitialized = false

    override val storageUri: String?
        get() {
            if (b_2.E() == null) {
                return null
            }
            return b_2.E()
        }

    override fun isStorageDirAvailable(): Boolean {
        // findOrCreateDir runs initDirs, so this check may create folders.
        if (!isInitialized) return false
        return findOrCreateDir(StorageDirType.YOWINDOW) != null
    }

    private fun getDir(dirType: StorageDirType): DocumentFile? {
        val files = storageFiles
        return when (dirType) {
            StorageDirType.MY -> files?.authorDir
            StorageDirType.IMPORTED -> files?.importedDir
            StorageDirType.YOWINDOW -> files?.yoWindowDir
        }
    }

    override val isInitialized: Boolean
        get() {
            if (!YoStorage.isSafAvailable()) {
                return false
            }
            val uriString = b_2.E()
            val pathUri = uriString?.toUri()
            // The stored string must parse to a uri that passes s5.b_2.d.
            return pathUri != null && s5.b_2.d(context, pathUri)
        }

    @SuppressLint("NewApi")
    override fun initializeWithUri(uri: String) {
        v5.e_2.a()
        val uri2 = uri.toUri()
        s5.b_2.f(context, uri2)
        val rootDir = DocumentFile.fromTreeUri(context, uri2)
        // The stored value is the tree root's uri, not the input string. If fromTreeUri returns
        // null, nothing is stored and initDirs runs against the value already stored.
        if (rootDir != null) b_2.H0(rootDir.uri.toString())
        isDirectoriesInitialized = false
        val files = initDirs()
        if (files == null) {
            severe("initializeWithUri: can not access storage dir")
            // On failure the stored uri is cleared and no change is dispatched.
            b_2.H0(null)
            return
        }
        LandscapeStorageNotifier.dispatchMajorChange()
    }

    override fun forgetCurrentStorageFolder() {
        // Does nothing when no folder is stored.
        val uri = storageUri ?: return
        p(LOG_TAG, "forgetCurrentStorageFolder: $uri")
        b_2.H0(null)
        isDirectoriesInitialized = false
        val uri2 = uri.toUri()
        s5.b_2.e(context, uri2)
        LandscapeStorageNotifier.dispatchMajorChange()
    }

    enum class StorageDirType(val value: String) {
        YOWINDOW("YoWindow"),
        MY("my"),
        IMPORTED("imported");

        companion object {
            /**
             * Returns null for an unknown value, while the companion fromString throws. Example:
             * fromValue("my") gives MY.
             */
            fun fromValue(value: String): StorageDirType? {
                return values().find { it.value == value }
            }
        }
    }

    fun checkDirType(uri: String, type: StorageDirType): Boolean {
        if (b_2.E() == null) {
            return false
        }
        var dir = getDir(type)
        if (dir == null) {
            // Falls back to building the folders when none are cached, and returns false if that
            // fails.
            dir = findOrCreateDir(type) ?: return false
        }
        val dirUri = dir.uri.toString()
        // This is a prefix match, so any document uri under the folder's uri counts as that type.
        return uri.startsWith(dirUri)

    }

    override val isUsingPrimaryStorageRoot: Boolean
        get() {
            if (b_2.E() == null) {
                return false
            }
            val uriPairStr = checkNotNull(b_2.E())
            // Percent-escapes are decoded, then the "tree/primary:/document/primary:" form is
            // rewritten to "root/primary" so it can be compared with m_2.a.d's uri.
            val fixedStr = decode(uriPairStr).replace("tree/primary:/document/primary:", "root/primary")
            val uri = fixedStr.toUri()
            val rootUri = m_2.a.d(c_2.c())
            return uri == rootUri
        }

    fun findOrCreateDir(dirType: StorageDirType): DocumentFile? {
        // Always calls initDirs, so unlike getDir it re-resolves the folders and may create them.
        val files = initDirs()
        return if (files == null) {
            null
        } else when (dirType) {
            StorageDirType.MY -> files.authorDir
            StorageDirType.IMPORTED -> files.importedDir
            StorageDirType.YOWINDOW -> files.yoWindowDir
        }
    }

    private fun initDirs(): StorageFiles? {
        val webFiles = StorageFiles()
        val uriString = storageUri ?: return null
        if (!isDirectoriesInitialized) {
            p(LOG_TAG, "initDirs: $uriString")
        }
        val uri = uriString.toUri()
        val rootDir = DocumentFile.fromTreeUri(context, uri)
        if (rootDir == null) {
            severe("Problem opening root dir document file")
            return null
        }
        // A picked folder already named "YoWindow" is used directly, rather than creating another
        // "YoWindow" folder inside it.
        if (rootDir.name == StorageDirType.YOWINDOW.value) {
            webFiles.yoWindowDir = rootDir
            p(LOG_TAG, "initDirs: using root dir as YoWindow folder")
        } else {
            webFiles.yoWindowDir = e_2.g(rootDir, StorageDirType.YOWINDOW.value)
            if (webFiles.yoWindowDir == null) {
                severe("Error creating YoWindow dir (mkdir)")
                return null
            }
        }
        val yoWindowDir = webFiles.yoWindowDir ?: return null
        webFiles.authorDir = e_2.g(yoWindowDir, StorageDirType.MY.value)
        webFiles.importedDir = e_2.g(yoWindowDir, StorageDirType.IMPORTED.value)
        // Both subfolders are required. On failure their uris are passed to l_2.w and storageFiles
        // keeps its previous value.
        return if (webFiles.authorDir == null || webFiles.importedDir == null) {
            l_2.w("my_dir", webFiles.authorDir?.uri.toString())
            l_2.w("imported_dir", webFiles.importedDir?.uri.toString())
            severe("Failed to find or create a landscape dir")
            null
        } else {
            isDirectoriesInitialized = true
            storageFiles = webFiles
            webFiles
        }
    }

    private class StorageFiles {
        var yoWindowDir: DocumentFile? = null
        var authorDir: DocumentFile? = null
        var importedDir: DocumentFile? = null
    }

    companion object {
        const val LOG_TAG = "AuthorLandscape.LandscapeStorage"

        /**
         * Returns the input unchanged on UnsupportedEncodingException. URLDecoder also turns '+'
         * into a space, and a malformed % escape throws IllegalArgumentException, which is not
         * caught here.
         */
        fun decode(s: String): String {
            var result = s
            try {
                result = URLDecoder.decode(s, "utf-8")
            } catch (ignored: UnsupportedEncodingException) {
            }
            return result
        }

        /**
         * Same lookup as StorageDirType.fromValue, but throws IllegalArgumentException for an
         * unknown value.
         */
        fun fromString(value: String): StorageDirType {
            return StorageDirType.values().find { it.value == value } ?: throw IllegalArgumentException("Unknown value $value")
        }
    }
}
