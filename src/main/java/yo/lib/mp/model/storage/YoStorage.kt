package yo.lib.mp.model.storage

import android.os.Build

object YoStorage {
    /** Tree access exists from Android 5.0 on. */
    fun isSafAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
