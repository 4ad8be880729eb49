/*
 * Reports player initialization by appending the duration, the init time and the balancer wait
 * time.
 */
package ru.renritec.rutubeapi.network.log.events

class RtLogInitializedEvent(
    private val duration: Long,
    private val initTime: Long,
    private val waited4Balancer: Long
) : BaseLogEvent<RtLogResponse>() {
    override fun getLogParams(): ArrayList<String> {
        val list = super.getLogParams()
        // All three values are sent exactly as given, without the millisecond-to-second division
        // used by the buffering-start event.
        list.add("DUR:" + duration)
        list.add("ST:" + initTime)
        list.add("BLT:" + waited4Balancer)
        return list
    }
}
