/*
 * Starts a local Backend before each test and stops it afterwards, then checks one VAST document
 * in two ways. First, a VastTracker built over a VastParser fires impression, start, click and
 * error pixels, which are read back from the backend's pixels list. Next, the same document is
 * loaded through RtNetworkExecutor as a VastRequest, its creative fields are checked, and a
 * VastEventTracker sends four more events. waitFor pumps the main looper while the test thread
 * polls, so callbacks posted there can run.
 */
package ru.cn.ad.video.VAST

import android.content.Context
import backend.Backend
import java.io.StringReader
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.dorvolio.ads_core.vast.VastParser
import ru.dorvolio.httpclient.HttpClient
import ru.renritec.rutubeapi.network.common.SCHEME
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.executor.AbstractRequestListener
import ru.renritec.rutubeapi.network.executor.RtNetworkExecutor
import ru.renritec.rutubeapi.network.vast.VastEventTracker
import ru.renritec.rutubeapi.network.vast.VastRequest
import ru.renritec.rutubeapi.network.vast.VastResponse

/** A VAST document from the ad server stand-in, read by both parsers, and its events tracked back to it. */
@RunWith(RobolectricTestRunner::class)
class VastTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        // Port 0 asks the system for a free port; the executor reads the actual port back from
        // backend.server().
        backend = Backend.start(0)
        HttpClient.initialize(context, "test", "1", "android")
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Lazy because the port is known only after setUp starts the backend; touching it earlier
     * would hit the uninitialised lateinit field.
     */
    private val executor by lazy {
        RtNetworkExecutor(context, Endpoint("127.0.0.1:" + backend.server().address.port, "", SCHEME.http), false, null)
    }

    private fun load(name: String): VastResponse {
        var result: VastResponse? = null
        // onAfterRequest stores the response. load returns only after waitFor sees it as non-null,
        // and fails the test after ten seconds otherwise.
        executor.execute(VastRequest(backend.url() + "vast/" + name), object : AbstractRequestListener<VastResponse>() {
            override fun onAfterRequest(response: VastResponse?) {
                result = response
            }
        })
        waitFor { result != null }
        return result!!
    }

    /**
     * Each line of the pixels reply is one recorded hit; blank lines, such as the one left by a
     * trailing newline, are dropped.
     */
    private fun pixels(): List<String> = URL(backend.url() + "pixels").readText().lines().filter { it.isNotEmpty() }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper on every round so that listeners posted there run; without it,
        // such callbacks would never fire and the loop would run the full ten seconds.
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // Checks once more after the loop so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(done())
    }

    @Test
    fun documentIsReadByBothParsersAndItsEventsAreTracked() {
        val url = backend.url() + "vast/preroll"
        val tracker = VastTracker(listOf(VastParser(StringReader(URL(url).readText()), url)), null)
        tracker.trackImpression()
        tracker.trackEvent("start")
        tracker.trackClick()
        // The code is appended to the error pixel as a query, giving error?code=405.
        tracker.trackError(405)
        waitFor { pixels().size == 4 }
        assertEquals(setOf("impression", "start", "click", "error?code=405"), pixels().toSet())

        val response = load("preroll")
        assertTrue(response.isSuccess)
        val root = response.vast!!
        assertTrue(root.isFinalVast())
        val creative = root.ad!![0].inLine!!.creatives[0]
        assertEquals("00:00:15", creative.duration)
        // 00:00:15 reads as 0 hours, 0 minutes and 15 seconds, giving 15.
        assertEquals(15L, creative.parseDurationToSeconds())
        assertEquals(listOf("http://127.0.0.1/landing"), creative.clickThrough)
        assertEquals(backend.url() + "media/preroll.mp4", creative.mediaFiles[0].url)

        val events = VastEventTracker(executor, listOf(root), null, 0)
        events.onAdImpression()
        events.onAdFirstQuartile()
        events.onAdComplete()
        events.onClick(false)
        // The first four hits stay in the list, so the wait is for eight, and the earlier four are
        // dropped before comparing.
        waitFor { pixels().size == 8 }
        assertEquals(setOf("impression", "firstQuartile", "complete", "click"), pixels().drop(4).toSet())
    }
}
