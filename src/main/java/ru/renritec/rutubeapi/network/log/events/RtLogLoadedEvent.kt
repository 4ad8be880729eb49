/*
 * Reports load time along with the app version and the Android version, each as a tagged item.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogLoadedEvent(
    private val loaded: Long,
    private val appVersion: String,
    private val androidVersion: String
) : BaseLogEvent<RtLogResponse>() {

    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        list.add("LT:" + loaded)
        // FV carries androidVersion and BLD carries appVersion, which is the reverse of the
        // constructor's order.
        list.add("FV:" + androidVersion)
        list.add("BLD:" + appVersion)
        return list
    }
}
