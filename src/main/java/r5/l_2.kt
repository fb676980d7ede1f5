package r5

import rs.core.p
import rs.core.severe

/** Crash reports: the crash-report service is not rebuilt, so both go to the app's log. */
object l_2 {
    /** Reports a non-fatal error. */
    fun k(error: Throwable) = severe("non-fatal: $error")

    /** Sets a key for crash reports. */
    fun w(key: String, value: String) = p("CrashReport", "$key=$value")
}
