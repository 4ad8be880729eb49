/*
 * One callback per user action on the controls. Dragging and releasing the progress indicator pass
 * the progress as a float.
 */
package ru.renritec.rutubeplayer.ui.view.playercontrols

/**
 * What the user does on the player controls.
 */
interface IPlayerControlsListener {
    fun onMenuClick()
    fun onProgressIndicatorRelease(progress: Float)
    fun onProgressIndicatorDragging(progress: Float)
    fun onErrorUrlClick()
    fun onErrorButtonClick()
    fun onFullscreenClick()
    fun onPlayButtonClick()
    fun onAdWebPageClicked()
    fun onAdSkipClicked()
    fun onPreviousVideoClick()
    fun onNextVideoClick()
    /**
     * This pair matches PlayerSelectVideoView's listener, so one implementation can serve both.
     */
    fun onSelectVideoStartClick()
    fun onSelectVideoCloseClick()
}
