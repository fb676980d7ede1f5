package v5

import android.os.Looper

object e_2 {
    /** Asserts that it runs on the main thread. */
    fun a() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }
}
