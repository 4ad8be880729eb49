/*
 * Log event that appends the player's viewport mode to the base parameters as a SCRN: parameter,
 * using the enum constant's code string.
 */
package ru.renritec.rutubeapi.network.log.events

import java.util.ArrayList

class RtLogViewportModeEvent(
    private val mode: RtLogViewportMode,
) : BaseLogEvent<RtLogResponse>() {

    override fun getLogParams(): ArrayList<String> {
        val params = super.getLogParams()
        params.add(("SCRN:" + mode.code))
        return params
    }

    enum class RtLogViewportMode(val code: String) {
        PORTRAIT("0"),
        FULLSCREEN("1"),
        BACKGROUND("2")
    }
}
