/*
 * Reports an ad request by appending the VAST URL, the optional load time, creative URL and
 * creative speed, and finally the ad format.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogAdsRequest(
        private val urlToVast: String,
        private val loadTimeMs: Long?,
        private val urlToCreative: String?,
        private val totalAdTimeMs: Long?,
        private val creativeDlSpeedKbps: Long?,
        private val adformat: String,
        private val wrapperCount: Int
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        // URLs are trimmed before they are sent, and the later encoding percent-escapes any spaces
        // left inside them.
        list.add("ADXREF:" + urlToVast.trim())
        // Each nullable value is skipped entirely when null, so the tagged items after the fixed
        // slots vary in number.
        loadTimeMs?.let {
            list.add("ADVXL:" + it)
        }
        urlToCreative?.let {
            list.add("ADREF:" + it.trim())
        }
        creativeDlSpeedKbps?.let {
            list.add("ADCLS:" + it)
        }
        list.add("adformat:" + adformat)
        return list
    }

    override fun needLogResponseBody() = false
}
