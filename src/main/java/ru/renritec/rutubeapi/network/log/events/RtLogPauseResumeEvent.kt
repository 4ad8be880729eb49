/*
 * Reports a pause or resume as a single "PAUSE:seconds" or "RESUME:seconds" item, chosen by
 * isPaused.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogPauseResumeEvent(
        private val isPaused: Boolean,
        private val positionSec: Long
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        list.add((if (isPaused) "PAUSE" else "RESUME") + ":" + positionSec)
        return list
    }
}
