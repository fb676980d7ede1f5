package rs.core.task

import rs.core.RsError

/** A task: it finishes once, with [error] set when it failed, and then calls [onFinish]. */
abstract class e0_2 {
    var name: String? = null
    var error: RsError? = null
        private set
    var isFinished = false
        private set
    var onFinish: ((e0_2) -> Unit)? = null

    abstract fun start()

    fun errorFinish(error: RsError) {
        this.error = error
        finish()
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        onFinish?.invoke(this)
    }
}
