/*
 * Holds one cue point time of a track, which may be null.
 */
package ru.renritec.rutubeapi.network.request.trackinfo

data class RtPlayTrackinfoCuepoints (
    val time: Long?
)
