/*
 * Three kinds of video, named by colour, that videoType chooses between.
 */
package ru.renritec.rutubeapi.network.request.video

/**
 * Kind of video, from its is_classic and is_club flags (RtVideoDescriptionResponse.videoType).
 */
enum class RtVideoType {
    ZEBRA, BLACK, WHITE
}
