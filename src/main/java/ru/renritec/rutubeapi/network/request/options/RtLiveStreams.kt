/*
 * Holds an optional list of HLS live streams that must be passed explicitly.
 */
package ru.renritec.rutubeapi.network.request.options

data class RtLiveStreams(
        val hls: List<RtLiveStream>?
)
