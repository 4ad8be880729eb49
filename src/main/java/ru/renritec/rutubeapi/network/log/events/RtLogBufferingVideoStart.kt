/*
 * Reports buffering at video start, appending the duration, the init time and a BUF01 item with
 * the position.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogBufferingVideoStart(
        private val positionMillis: Long,
        private val durationMillis: Long,
        private val initTime: Long,
        private val waited4Balancer: Long,
        private val isLive: Boolean = false
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        // The duration is converted from milliseconds to whole seconds, but initTime is sent
        // unchanged.
        list.add("DUR:" + durationMillis.div(1000))
        list.add("ST:" + initTime)
        // Same format as the buffering event: live streams send "position,duration" in seconds,
        // and others send the position only.
        if (isLive) {
            list.add("BUF01:${positionMillis.div(1000)},${durationMillis.div(1000)}")
        } else {
            list.add("BUF01:${positionMillis.div(1000)}")
        }
        return list
    }
}
