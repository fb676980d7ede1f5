package yo.lib.mp.model.landscape.saf

import i5.c_2
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.installStorageProvider
import yo.app.runToEnd
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.author.LandscapeStorageNotifier
import yo.lib.mp.model.landscape.saf.LandscapeStorage.StorageDirType

private const val TREE = "content://com.android.externalstorage.documents/tree/primary%3A"

@RunWith(RobolectricTestRunner::class)
class LandscapeStorageTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var picked: File
    private val storage = YoModel.landscapeStorage
    private val repository = YoModel.landscapeRepository
    private var majorChanges = 0

    @Before
    fun pickFolder() {
        installStorageProvider(folder.root)
        picked = folder.newFolder("Landscapes")
        LandscapeStorageNotifier.listeners.clear()
        LandscapeStorageNotifier.listeners += { majorChanges++ }
    }

    private fun newLandscape(): String {
        storage.initializeWithUri(TREE + "Landscapes")
        return checkNotNull(repository.acquireNewId().runToEnd().landscapeId)
    }

    @Test
    fun initializeWithUriKeepsThePickedFolderAndMakesTheDirs() {
        storage.initializeWithUri(TREE + "Landscapes")
        assertEquals(TREE + "Landscapes/document/primary%3ALandscapes", storage.storageUri)
        assertEquals(listOf(TREE + "Landscapes"), c_2.c().contentResolver.persistedUriPermissions.map { it.uri.toString() })
        assertTrue(File(picked, "YoWindow/my").isDirectory && File(picked, "YoWindow/imported").isDirectory)
        assertEquals(1, majorChanges)

        storage.initializeWithUri(TREE + "Missing")
        assertNull(storage.storageUri)
        assertEquals(1, majorChanges)
    }

    @Test
    fun aPickedYoWindowFolderIsUsedAsIs() {
        folder.newFolder("YoWindow")
        storage.initializeWithUri(TREE + "YoWindow")
        assertEquals("YoWindow", storage.findOrCreateDir(StorageDirType.YOWINDOW)?.name)
        assertTrue(File(folder.root, "YoWindow/my").isDirectory)
        assertFalse(File(folder.root, "YoWindow/YoWindow").exists())
    }

    @Test
    fun isInitializedAndStorageDirAvailableFollowTheFolder() {
        assertFalse(storage.isInitialized || storage.isStorageDirAvailable())
        storage.initializeWithUri(TREE + "Landscapes")
        assertTrue(storage.isInitialized && storage.isStorageDirAvailable())
        picked.deleteRecursively()
        assertFalse(storage.isStorageDirAvailable())
    }

    @Test
    fun isUsingPrimaryStorageRootOnlyForThePrimaryRoot() {
        assertFalse(storage.isUsingPrimaryStorageRoot)
        storage.initializeWithUri(TREE + "Landscapes")
        assertFalse(storage.isUsingPrimaryStorageRoot)
        storage.initializeWithUri(TREE)
        assertTrue(storage.isUsingPrimaryStorageRoot)
    }

    @Test
    fun findOrCreateDirAndCheckDirType() {
        assertNull(storage.findOrCreateDir(StorageDirType.MY))
        storage.initializeWithUri(TREE + "Landscapes")
        val myDir = checkNotNull(storage.findOrCreateDir(StorageDirType.MY))
        assertEquals("my", myDir.name)
        val inMy = myDir.uri.toString() + "%2F1"
        assertTrue(storage.checkDirType(inMy, StorageDirType.MY))
        assertFalse(storage.checkDirType(inMy, StorageDirType.IMPORTED))
    }

    @Test
    fun forgetCurrentStorageFolderReleasesIt() {
        storage.initializeWithUri(TREE + "Landscapes")
        storage.forgetCurrentStorageFolder()
        assertNull(storage.storageUri)
        assertFalse(storage.isInitialized)
        assertTrue(c_2.c().contentResolver.persistedUriPermissions.isEmpty())
        assertEquals(2, majorChanges)
    }

    @Test
    fun decodeAndDirTypeValues() {
        assertEquals("tree/primary:A b", LandscapeStorage.decode("tree/primary%3AA+b"))
        assertEquals(StorageDirType.IMPORTED, LandscapeStorage.fromString("imported"))
        assertEquals(StorageDirType.MY, StorageDirType.fromValue("my"))
        assertNull(StorageDirType.fromValue("other"))
        assertThrows(IllegalArgumentException::class.java) { LandscapeStorage.fromString("other") }
    }

    @Test
    fun acquireNewIdMakesANewFolderUnderMy() {
        assertTrue(repository.acquireNewId().runToEnd().error != null)
        val first = newLandscape()
        val second = repository.acquireNewId().runToEnd().landscapeId
        assertEquals(TREE + "Landscapes/document/primary%3ALandscapes%2FYoWindow%2Fmy%2F1", first)
        assertEquals(TREE + "Landscapes/document/primary%3ALandscapes%2FYoWindow%2Fmy%2F2", second)
        assertTrue(File(picked, "YoWindow/my/2").isDirectory)
    }

    @Test
    fun saveTextReplacesAnExistingFile() {
        val id = newLandscape()
        val dir = File(picked, "YoWindow/my/1")
        assertNull(repository.saveFile(id, "manifest.json", "{}").runToEnd().error)
        assertEquals("{}", File(dir, "manifest.json").readText())
        assertNull(repository.saveFile(id, "manifest.json", "{\"a\":1}").runToEnd().error)
        assertEquals(listOf("manifest.json"), dir.list()?.toList())
        assertEquals("{\"a\":1}", File(dir, "manifest.json").readText())
    }

    @Test
    fun saveBytesWritesTheFile() {
        val id = newLandscape()
        val task = repository.saveFile(id, byteArrayOf(1, 2, 3), "photo.jpg", "image/jpeg").runToEnd()
        assertNull(task.error)
        assertEquals("photo.jpg", task.name)
        assertEquals(listOf<Byte>(1, 2, 3), File(picked, "YoWindow/my/1/photo.jpg").readBytes().toList())
    }

    @Test
    fun deleteLandscapeDeletesItsFilesAndFolder() {
        val id = newLandscape()
        repository.saveFile(id, "manifest.json", "{}").runToEnd()
        repository.deleteLandscape(id).runToEnd()
        assertFalse(File(picked, "YoWindow/my/1").exists())
        assertTrue(File(picked, "YoWindow/my").isDirectory)
    }
}
