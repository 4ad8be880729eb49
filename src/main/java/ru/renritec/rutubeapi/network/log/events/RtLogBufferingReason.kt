/*
 * Pairs each later buffering cause with its tag: a playback stall is BUF02, a seek BUF03.
 */
package ru.renritec.rutubeapi.network.log.events

/**
 * Why playback stopped to buffer; codeStart is the tag before the position (the video start is
 * BUF01, sent by RtLogBufferingVideoStart).
 */
enum class RtLogBufferingReason(val codeStart: String) {
    PLAYBACK("BUF02"), SEEK("BUF03")
}
