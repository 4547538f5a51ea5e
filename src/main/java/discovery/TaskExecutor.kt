/*
 * Lets discovery code run work now, run it after a delay in milliseconds, or withdraw it, without
 * depending on a particular thread.
 */
package discovery

/**
 * Runs the discovery's work: scan results and the periodic cleanup.
 */
internal interface TaskExecutor {
    fun execute(task: Runnable)

    fun schedule(task: Runnable, delayMillis: Long)

    fun cancel(task: Runnable)
}
