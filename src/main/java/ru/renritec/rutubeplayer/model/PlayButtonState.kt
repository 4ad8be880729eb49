/*
 * Chosen from the playback state and passed to setPlayButtonState.
 */
package ru.renritec.rutubeplayer.model

/**
 * Icon of the play button: PLAY while paused, PAUSE while playing.
 */
enum class PlayButtonState {
    PLAY, PAUSE
}
