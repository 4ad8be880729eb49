/*
 * Checks that events tracked after AnalyticsManager.initialize reach the tracking endpoint of the
 * test backend. The test moves the main looper 21 seconds ahead. It then keeps idling all loopers
 * and polling the endpoint until two tracking events arrive or ten seconds pass. The events are
 * keyed by their _domain field, and their _message payloads are compared.
 */
package ru.cn.domain.statistics

import android.os.Looper
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {

    @get:Rule
    val backend = AppBackend()

    private fun trackingEvents(): List<JSONObject> {
        val request = Request.Builder().url(backend.url() + "tracking/events").build()
        val events = JSONArray(OkHttpClient().newCall(request).execute().body()!!.string())
        // The endpoint returns every recorded event as a JSON array; only entries whose t is
        // "tracking" are kept, so other kinds don't count toward the two expected.
        return (0 until events.length()).map { events.getJSONObject(it) }.filter { it.getString("t") == "tracking" }
    }

    @Test
    fun productEventsReachTheTrackingServiceOnceInitialized() {
        AnalyticsManager.initialize(RuntimeEnvironment.getApplication(), true, false)
        AnalyticsManager.trackFavoriteFromSchedule(101)
        AnalyticsManager.trackPromoCodeWebClick("SPRING")

        // Advancing the main looper's clock by 21 seconds runs work delayed up to that long
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val deadline = System.currentTimeMillis() + 10_000
        while (trackingEvents().size < 2 && System.currentTimeMillis() < deadline) {
            // Idling every looper also runs work posted to background loopers, which idling the
            // main looper alone would leave queued.
            for (looper in ShadowLooper.getAllLoopers()) shadowOf(looper).idle()
            Thread.sleep(50)
        }

        val events = trackingEvents().associateBy { it.getString("_domain") }
        assertEquals(setOf("AppMetrica_favorite", "AppMetrica_promocode_open"), events.keys)
        // The message holds semicolon-separated key=value pairs, here channel 101 and the schedule
        // source.
        assertEquals("channel_id=101;source=schedule", events.getValue("AppMetrica_favorite").getString("_message"))
        assertEquals("source=web;code=SPRING", events.getValue("AppMetrica_promocode_open").getString("_message"))
    }
}
