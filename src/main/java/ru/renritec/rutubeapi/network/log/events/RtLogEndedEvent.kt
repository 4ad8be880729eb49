/*
 * Reports the end of playback by appending the stop position, which is already given in seconds.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogEndedEvent(
        private val stopPositionSecs: Long
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        list.add("END:" + stopPositionSecs)
        return list
    }
}
