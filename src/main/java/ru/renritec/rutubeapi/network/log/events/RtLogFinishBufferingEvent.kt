/*
 * Reports the end of buffering, tagged with the reason's code.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogFinishBufferingEvent(
        private val durationMillis: Long,
        private val reason: RtLogFinishBufferingReason
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        // Unlike the buffering-start events, this sends the duration in raw milliseconds, without
        // dividing.
        list.add("${reason.codeStart}:$durationMillis")
        return list
    }
}
