/*
 * Reports the start of buffering, tagged with the reason's code and the playback position in whole
 * seconds.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogBufferingEvent(
        private val positionMillis: Long,
        private val durationMillis: Long,
        private val reason: RtLogBufferingReason,
        private val isLive: Boolean = false
) : BaseLogEvent<RtLogResponse>() {

    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        // Live streams also send the duration. For example, a position of 65500 ms and a duration
        // of 3600000 ms give "<code>:65,3600", because division truncates.
        if (isLive) {
            list.add("${reason.codeStart}:${positionMillis.div(1000)},${durationMillis.div(1000)}")
        } else {
            list.add("${reason.codeStart}:${positionMillis.div(1000)}")
        }
        return list
    }
}
