package ru.renritec.rutubeplayer.ui.view.playercontrols

/**
 * What the error screen of the controls shows.
 */
data class PlayerControlsError(
    val descriptionText: CharSequence?,
    val imageUrl: String?
)
