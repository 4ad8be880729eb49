/*
 * Reports an ad error by appending its text and ad format after the common log parameters, with
 * details added only when present.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogAdContentError(
        private val text: String,
        private val adformat: String,
        private val details: String? = null
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        list.add("ERADDV:" + text)
        list.add("adformat:" + adformat)
        // A null value adds no DETAILS item at all, rather than an empty one.
        details?.let {
            list.add("DETAILS:" + it)
        }
        return list
    }

    override fun needLogResponseBody() = false
}
