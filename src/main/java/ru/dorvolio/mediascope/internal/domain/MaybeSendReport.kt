/*
 * Builds a MediaScope report from the playback mode, HLS tags and playback URL, and passes it to
 * MediaScopeCore.sendReport only when each input is present and usable. A missing or unsupported
 * input ends the call with a verbose log line under the MediaScope tag, not an error.
 */
package ru.dorvolio.mediascope.internal.domain

import ru.dorvolio.mediascope.MediaScopePlaybackMode
import ru.dorvolio.mediascope.internal.MediaScopeCore
import ru.dorvolio.mediascope.internal.domain.data.MediaScopeReportArgs
import timber.log.Timber

internal class MaybeSendReport {
    private val isPlaybackModeSupportTracking = IsPlaybackModeSupportTracking()
    private val parsePlaybackUrlParams = ParsePlaybackUrlParams()
    private val parseHlsTagsFts = ParseHlsTagsFts()
    private val calcEventType = CalcEventType()
    private val calcVts = CalcVts()

    operator fun invoke(playbackMode: MediaScopePlaybackMode?, hlsTags: List<String>?, playbackUrl: String?, currentTimeMillis: Long) {
        // Each guard returns the Unit result of the log call, which fits this function's Unit
        // return type.
        if (playbackMode == null) return Timber.tag("MediaScope").v("Skip report: playback mode not available")
        if (hlsTags == null) return Timber.tag("MediaScope").v("Skip report: hls tags not available")
        if (playbackUrl == null) return Timber.tag("MediaScope").v("Skip report: playback url not available")
        if (!isPlaybackModeSupportTracking(playbackMode)) return Timber.tag("MediaScope").v("Skip report: unsupported playback mode ($playbackMode)")

        val urlParams = parsePlaybackUrlParams(playbackUrl)
        val hlsTagsFts = parseHlsTagsFts(hlsTags)
        val eventType = calcEventType(playbackMode)
        val vts = calcVts(currentTimeMillis)

        // Parsing runs before these checks, so the event type and timestamp are computed even when
        // the report is then skipped.
        if (urlParams == null) return Timber.tag("MediaScope").v("Skip report: url not contains all required params")
        if (hlsTagsFts == null) return Timber.tag("MediaScope").v("Skip report: no hls tag with FTS")

        val reportArgs = MediaScopeReportArgs(
            catId = urlParams.catId,
            vcId = urlParams.vcId,
            vcVersion = urlParams.vcVersion,
            fts = hlsTagsFts,
            vts = vts,
            eventType = eventType,
            accountName = urlParams.accountName,
            tmsec = urlParams.tmsec
        )

        MediaScopeCore.sendReport(reportArgs)
    }
}
