/*
 * Runs heartbeatAction at once and then every periodMillis through a Handler bound to the
 * constructing thread's looper; start ignores repeat calls while it is running.
 */
package ru.dorvolio.mediascope.internal

import android.os.Handler

internal class Heartbeat(private val periodMillis: Long, private val heartbeatAction: () -> Unit) {
    private val handler = Handler()
    private var isStarted = false

    private val makeBeatAndReschedule = object : Runnable {
        override fun run() {
            heartbeatAction.invoke()
            handler.postDelayed(this, periodMillis)
        }
    }

    fun start() {
        if (!isStarted) {
            isStarted = true
            makeBeatAndReschedule.run()
        }
    }

    fun stop(makeFinalBeat: Boolean) {
        handler.removeCallbacks(makeBeatAndReschedule)
        // The final beat fires only if start ran since the last stop, so a repeated stop never
        // adds extra beats.
        if (isStarted && makeFinalBeat) {
            heartbeatAction.invoke()
        }
        isStarted = false
    }
}
