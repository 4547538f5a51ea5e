/*
 * Each tick passes the current elapsedRealtime to the task, then schedules itself again, so runs
 * are one interval apart counted from each run.
 */
package discovery

import android.os.SystemClock

/**
 * Runs a cleanup task every interval from [start] to [stop].
 */
internal class CleanupScheduler<T>(
    private val executor: TaskExecutor,
    private val task: CleanupTask,
    private val interval: Long
) {
    private var running = false

    private val tick: Runnable = object : Runnable {
        override fun run() {
            // A tick already queued when stop runs does nothing and does not reschedule.
            if (!running) return
            task.cleanup(SystemClock.elapsedRealtime())
            executor.schedule(this, interval)
        }
    }

    fun start() {
        // Repeated start calls keep a single chain of ticks.
        if (running) return
        running = true
        executor.schedule(tick, interval)
    }

    fun stop() {
        running = false
        executor.cancel(tick)
    }
}
