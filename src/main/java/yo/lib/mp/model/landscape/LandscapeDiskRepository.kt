package yo.lib.mp.model.landscape

import rs.core.task.e0_2

abstract class LandscapeDiskRepository(val logTag: String) {
    abstract fun acquireNewId(): AcquireNewLandscapeIdTask

    abstract fun saveFile(id: String, fileName: String, text: String): e0_2

    abstract fun saveFile(id: String, data: ByteArray, fileName: String, mimeType: String): e0_2

    abstract fun deleteLandscape(landscapeId: String): e0_2
}
