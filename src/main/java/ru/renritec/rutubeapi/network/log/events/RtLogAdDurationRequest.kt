/*
 * Reports how long an ad played by appending the raw millisecond duration and the ad format after
 * the common parameters.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogAdDurationRequest(
        private val durationMs: Long,
        private val adformat: String
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        list.add("ADVPT:" + durationMs)
        list.add("adformat:" + adformat)
        return list
    }

    override fun needLogResponseBody() = false
}
