/*
 * Playback kinds; CalcEventType turns them into an event type and IsPlaybackModeSupportTracking
 * into a yes or no on measuring.
 */
package ru.dorvolio.mediascope

enum class MediaScopePlaybackMode {
    LIVE,
    ARCHIVE,
    VOD
}
