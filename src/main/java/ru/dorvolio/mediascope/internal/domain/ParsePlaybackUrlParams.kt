/*
 * Extracts the catid, vcid, vcver, accnt and tmsec query parameters from a playback URL into
 * PlaybackUrlParams. Parsing and each lookup are wrapped so that any exception becomes null, and a
 * null Uri makes every value null.
 */
package ru.dorvolio.mediascope.internal.domain

import android.net.Uri
import ru.dorvolio.mediascope.internal.domain.data.PlaybackUrlParams

internal class ParsePlaybackUrlParams {

    private fun paramOrNull(uri: Uri, paramName: String): String? {
        return try { uri.getQueryParameter(paramName) } catch (e: Exception) { null }
    }

    private fun uriOrNull(playbackUrl: String): Uri? {
        return try { Uri.parse(playbackUrl) } catch (e: Exception) { null }
    }

    operator fun invoke(playbackUrl: String): PlaybackUrlParams? {
        val uriOfPlaybackUrl = uriOrNull(playbackUrl)
        val catId = uriOfPlaybackUrl?.let { paramOrNull(it, "catid") }
        val vcId = uriOfPlaybackUrl?.let { paramOrNull(it, "vcid") }
        val vcVersion = uriOfPlaybackUrl?.let { paramOrNull(it, "vcver") }
        val accountName = uriOfPlaybackUrl?.let { paramOrNull(it, "accnt") }
        val tmsec = uriOfPlaybackUrl?.let { paramOrNull(it, "tmsec") }

        // All five values are required; if any one is absent the whole result is null, which
        // MaybeSendReport logs as a skipped report.
        return if (catId == null || vcId == null || vcVersion == null || accountName == null || tmsec == null) {
            null
        } else {
            PlaybackUrlParams(catId, vcId, vcVersion, accountName, tmsec)
        }
    }
}
