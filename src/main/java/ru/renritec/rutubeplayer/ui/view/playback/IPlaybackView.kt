/*
 * Lets the player give the bar the cached spans it is to show.
 */
package ru.renritec.rutubeplayer.ui.view.playback

import ru.renritec.rutubeplayer.model.RtCacheSpan

/**
 * A playback bar that also shows the cached parts of the video.
 */
interface IPlaybackView {
    fun setCacheSpans(spans: List<RtCacheSpan>)
}
