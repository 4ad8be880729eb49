/*
 * Public entry point that hands the app id, device type and optional gadId to MediaScopeCore,
 * which keeps them for later reports.
 */
package ru.dorvolio.mediascope

import ru.dorvolio.mediascope.internal.MediaScopeCore

/** Audience measurement: init once at start, then a MediaScopeTracker per playback. */
object MediaScope {
    fun init(appId: String, deviceType: MediaScopeDeviceType, gadId: String?) {
        MediaScopeCore.init(appId, deviceType, gadId)
    }
}
