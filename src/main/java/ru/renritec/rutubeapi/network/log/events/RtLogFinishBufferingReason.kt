/*
 * Pairs each finished buffering with its end tag: playback is BUFE02, seek BUFE03.
 */
package ru.renritec.rutubeapi.network.log.events

/**
 * Which buffering has ended; codeStart is the tag before its duration.
 */
enum class RtLogFinishBufferingReason(val codeStart: String) {
    PLAYBACK("BUFE02"), SEEK("BUFE03")
}
