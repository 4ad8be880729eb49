/*
 * Drives reports through a Heartbeat whose tick hands the mode, the current tags, the URL and the
 * wall-clock time to MaybeSendReport.
 */
package ru.dorvolio.mediascope

import ru.dorvolio.mediascope.internal.Heartbeat
import ru.dorvolio.mediascope.internal.domain.MaybeSendReport

/**
 * Reports a playback to the measurement server while it plays: when it starts, every half minute
 * and once more when it stops. The HLS tags are read at each report, as a live playlist moves on.
 */
class MediaScopeTracker(
    private val playbackMode: MediaScopePlaybackMode?,
    private val playbackUrl: String?,
    private val hlsTags: () -> List<String>?
) {
    /**
     * One per tracker, so whatever it keeps between ticks belongs to this playback alone.
     */
    private val maybeSendReport = MaybeSendReport()
    private val heartbeat = Heartbeat(30_000L) {
        maybeSendReport(playbackMode, hlsTags(), playbackUrl, System.currentTimeMillis())
    }

    fun onStartPlaying() = heartbeat.start()

    fun onStopPlaying() = heartbeat.stop(makeFinalBeat = true)
}
