/*
 * Seven states of the controls, from loading through to the next-video offer.
 */
package ru.renritec.rutubeplayer.ui.view.playercontrols

/**
 * States of the player controls, each with the views it shows.
 */
enum class PlayerUiState {
    LOADING, ERROR, VIDEO_CONTROLS, AD, PLAY_PAUSE, EMPTY, NEXT_VIDEO
}
