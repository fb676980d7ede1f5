package yo.core.options

import android.content.Context
import i5.c_2

/** The app's options, kept in its SharedPreferences. */
object b_2 {
    private const val LANDSCAPE_STORAGE_URI = "landscapeStorageUri"

    private val preferences
        get() = c_2.c().getSharedPreferences("options", Context.MODE_PRIVATE)

    /** The landscape storage folder uri, or null. */
    fun E(): String? = preferences.getString(LANDSCAPE_STORAGE_URI, null)

    fun H0(value: String?) = preferences.edit().putString(LANDSCAPE_STORAGE_URI, value).apply()
}
