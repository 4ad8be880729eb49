/*
 * Reports a player error as a single "ERPL:code,text" item after the common log parameters.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogExceptionEvent(
    private val errorCode: Int,
    private val text: String
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        list.add("ERPL:" + errorCode + "," + text)
        return list
    }
}
