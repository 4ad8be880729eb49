/*
 * Tells whether a playback mode is measured: LIVE and ARCHIVE give true, VOD gives false.
 */
package ru.dorvolio.mediascope.internal.domain

import ru.dorvolio.mediascope.MediaScopePlaybackMode

internal class IsPlaybackModeSupportTracking {
    /** Only TV streams are measured: live and archive carry the program date-time tags. */
    operator fun invoke(playbackMode: MediaScopePlaybackMode): Boolean =
        playbackMode == MediaScopePlaybackMode.LIVE || playbackMode == MediaScopePlaybackMode.ARCHIVE
}
