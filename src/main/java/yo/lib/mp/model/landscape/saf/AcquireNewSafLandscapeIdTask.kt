package yo.lib.mp.model.landscape.saf

import rs.core.RsError
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.AcquireNewLandscapeIdTask

/** Makes a new landscape folder under "my", named by the first free number; its uri is the id. */
internal class AcquireNewSafLandscapeIdTask : AcquireNewLandscapeIdTask() {
    override fun doRun() {
        val myDir = YoModel.landscapeStorage.findOrCreateDir(LandscapeStorage.StorageDirType.MY)
            ?: return errorFinish(RsError("error", "No landscape storage"))
        val usedNames = myDir.listFiles().map { it.name }
        var n = 1
        while ("$n" in usedNames) n++
        val dir = myDir.createDirectory("$n") ?: return errorFinish(RsError("error", "Creating landscape folder"))
        landscapeId = dir.uri.toString()
    }
}
