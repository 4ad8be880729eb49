/*
 * Ad entry settings with no defaults; start, count and delay are var, so they can change after
 * construction.
 */
package ru.renritec.rutubeapi.network.request.options

data class RtOptionsAdvert(
        val name: String?,
        val url_template: String?,
        var start: Float?,
        var count: Int?,
        var delay: Float?,
        val only_fire: Boolean?,
        val xmltimeout: Float?,
        val adtimeout: Float?,
        val is_server_request: Boolean?
)
