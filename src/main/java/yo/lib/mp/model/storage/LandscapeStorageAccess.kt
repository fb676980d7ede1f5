package yo.lib.mp.model.storage

abstract class LandscapeStorageAccess {
    abstract val storageUri: String?
    abstract val isInitialized: Boolean
    abstract val isUsingPrimaryStorageRoot: Boolean

    abstract fun isStorageDirAvailable(): Boolean

    abstract fun initializeWithUri(uri: String)

    abstract fun forgetCurrentStorageFolder()
}
