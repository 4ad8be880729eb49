/*
 * Maps a playback mode to a report's evtp value: LIVE gives "1", while ARCHIVE and VOD both give
 * "2".
 */
package ru.dorvolio.mediascope.internal.domain

import ru.dorvolio.mediascope.MediaScopePlaybackMode

internal class CalcEventType {
    /** "1" for a live view, "2" for a time-shifted one. */
    operator fun invoke(playbackMode: MediaScopePlaybackMode): String =
        if (playbackMode == MediaScopePlaybackMode.LIVE) "1" else "2"
}
