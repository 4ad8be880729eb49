/*
 * Log event for an ad error that appends the error text and ad format as prefixed parameters to
 * the base list and does not log the response body.
 */
package ru.renritec.rutubeapi.network.log.events

import java.util.ArrayList

class RtLogVastError(
    private val text: String,
    private val adformat: String,
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val args = super.getLogParams()
        args.add(("ERADD:" + this.text))
        args.add(("adformat:" + this.adformat))
        return args
    }

    override fun needLogResponseBody(): Boolean = false
}
