package yo.lib.mp.model.landscape

import rs.core.task.s_2

/** Gives the new landscape's id in [landscapeId]. */
abstract class AcquireNewLandscapeIdTask : s_2(i5.a_2.i()) {
    var landscapeId: String? = null
}
