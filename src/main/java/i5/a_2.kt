package i5

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object a_2 {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "background").apply { isDaemon = true } }

    /** The background executor. */
    fun i(): Executor = executor

    /** The current time in ms. */
    fun f(): Long = System.currentTimeMillis()
}
