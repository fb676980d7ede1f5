package i5

import android.content.Context

object c_2 {
    lateinit var context: Context

    /** The application context. */
    fun c(): Context = context
}
