/*
 * Checks MediaScopeTracker reports through the AppBackend rule, which collects posted tracking
 * events; reports() reads everything collected so far from tracking/mediascope/events. setUp
 * initializes MediaScope with the app id, device type and advertising id, which the reports must
 * carry as apid, dvtp and advid. The tracker gets its playlist tags from a lambda and its other
 * fields from the URL's query. Reports arrive asynchronously, so waitForReports polls until the
 * expected count appears.
 */
package ru.dorvolio.mediascope

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class MediaScopeTest {

    @get:Rule
    val backend = AppBackend()
    /**
     * The PROGRAM-DATE-TIME tag is what fts is built from: converted to Unix seconds, it gives the
     * expected "1704067200".
     */
    private val tags = listOf("#EXTM3U", "#EXT-X-MEDIA-SEQUENCE:7", "#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:00Z")
    /**
     * The query parameters catid, vcid, vcver, accnt and tmsec are expected in each report under
     * the same names.
     */
    private val url = "http://127.0.0.1/live/1.m3u8?catid=c1&vcid=v2&vcver=3&accnt=acc&tmsec=ts"

    @Before
    fun setUp() {
        MediaScope.init("ru.cn.tv", MediaScopeDeviceType.ANDROID, "gad-1")
    }

    private fun reports() = JSONArray(OkHttpClient().newCall(
        Request.Builder().url(backend.url() + "tracking/mediascope/events").build()).execute().body()!!.string())

    /**
     * Polls every 50 ms for up to 10 s until at least count reports are in. On timeout it returns
     * whatever arrived, so the caller's assertion shows the shortfall.
     */
    private fun waitForReports(count: Int): JSONArray {
        val deadline = System.currentTimeMillis() + 10_000
        while (reports().length() < count && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return reports()
    }

    @Test
    fun playbackIsReportedAtStartAndStopWithItsComputedFields() {
        val tracker = MediaScopeTracker(MediaScopePlaybackMode.LIVE, url) { tags }
        // Taken in Unix seconds before playback starts; vts must land within 5 s after it.
        val before = System.currentTimeMillis() / 1000
        tracker.onStartPlaying()
        tracker.onStopPlaying()

        val sent = waitForReports(2)
        assertEquals(2, sent.length())
        val report = sent.getJSONObject(0)
        assertEquals("ru.cn.tv", report.getString("apid"))
        assertEquals("android", report.getString("dvtp"))
        assertEquals("gad-1", report.getString("advid"))
        assertEquals("c1", report.getString("catid"))
        assertEquals("v2", report.getString("vcid"))
        assertEquals("3", report.getString("vcver"))
        assertEquals("acc", report.getString("accnt"))
        assertEquals("ts", report.getString("tmsec"))
        assertEquals("1704067200", report.getString("fts"))
        assertEquals("1", report.getString("evtp"))
        assertTrue(report.getString("vts").toLong() in before..before + 5)
    }

    @Test
    fun onlyTvPlaybackWithEveryUrlParameterAndADateTimeTagIsReported() {
        // Four trackers, one case each: VOD mode, tmsec missing from the URL, tags without
        // PROGRAM-DATE-TIME (take(2) drops it), and ARCHIVE mode; only the ARCHIVE one is expected
        // to report.
        MediaScopeTracker(MediaScopePlaybackMode.VOD, url) { tags }.onStartPlaying()
        MediaScopeTracker(MediaScopePlaybackMode.LIVE, url.replace("&tmsec=ts", "")) { tags }.onStartPlaying()
        MediaScopeTracker(MediaScopePlaybackMode.LIVE, url) { tags.take(2) }.onStartPlaying()
        MediaScopeTracker(MediaScopePlaybackMode.ARCHIVE, url) { tags }.onStartPlaying()

        val sent = waitForReports(1)
        // The extra 300 ms gives any report from the other three trackers time to arrive, so the
        // count of one really shows that they sent nothing.
        Thread.sleep(300)
        assertEquals(1, reports().length())
        assertEquals("2", sent.getJSONObject(0).getString("evtp"))
    }
}
