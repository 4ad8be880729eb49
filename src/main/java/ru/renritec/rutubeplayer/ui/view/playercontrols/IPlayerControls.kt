package ru.renritec.rutubeplayer.ui.view.playercontrols

import ru.renritec.rutubeplayer.model.PlayButtonState
import ru.renritec.rutubeplayer.model.RtCacheSpan

/**
 * Player controls a player drives: video and ad progress, buttons and the error screen.
 */
interface IPlayerControls {
    var listener: IPlayerControlsListener?

    fun setAdTimeLeft(seconds: Int?)
    fun setVideoDuration(millis: Long)
    fun setVideoPosition(millis: Long)
    fun setAdLinkText(text: String?)
    fun setAdLinkVisible(canOpenLink: Boolean)
    fun setAdPlaybackVisible(visible: Boolean)
    fun setAdSkipButtonVisible(closeAdButtonVisible: Boolean)
    fun setAdSkipSeconds(seconds: Int)
    fun setAdTimeLeftVisible(visible: Boolean)
    fun setCacheSpans(spans: List<RtCacheSpan>)
    fun setNextVideoButtonVisible(visible: Boolean)
    fun setPlayButtonState(state: PlayButtonState)
    fun setPreviousVideoButtonVisible(visible: Boolean)
    fun setVideoError(error: PlayerControlsError)
    fun setVideoProgress(progress: Float)
    fun setUiStates(states: Set<PlayerUiState>)
}
