package rs.core.task

import java.util.concurrent.Executor

/** A task whose [doRun] runs on [thread]; it finishes after it. */
abstract class s_2(private val thread: Executor) : e0_2() {
    abstract fun doRun()

    override fun start() {
        thread.execute {
            doRun()
            finish()
        }
    }
}
