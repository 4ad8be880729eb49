/*
 * One live stream with an optional url and DVR flag, and no defaults.
 */
package ru.renritec.rutubeapi.network.request.options

data class RtLiveStream(
        val url: String?,
        val is_dvr: Boolean?
)
