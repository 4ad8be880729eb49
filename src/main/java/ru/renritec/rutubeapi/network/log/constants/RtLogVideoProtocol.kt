/*
 * Supplies the code written for the stream format; hls is its one value.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Stream format field.
 */
enum class RtLogVideoProtocol(val code: String) {
    HLS("hls")
}
