/*
 * Follows one tracking event through its store-and-retry path. Tracking keeps each event in the
 * tracking.events shared preferences until a send succeeds, and it finds the tracking service's
 * address through the ServiceLocator registry. The test points the registry first at a closed
 * port, then at a backend whose service has stopped, then at the live backend from the AppBackend
 * rule. It checks what that backend recorded through its events endpoint. Fake time moves on the
 * loopers, while real waits cover HTTP calls that run on OkHttp's own threads.
 */
package ru.dorvolio.tracking_api.data

import android.content.Context
import android.os.Looper

import backend.Backend

import java.net.ServerSocket
import java.time.Duration

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import ru.cn.api.ServiceLocator
import ru.cn.api.registry.replies.Service
import ru.cn.domain.statistics.TnsCounter
import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    @get:Rule
    val backend = AppBackend()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()
    /**
     * A getter, so each read goes back to the preferences and shows the events stored at that
     * moment.
     */
    private val stored get() = context.getSharedPreferences("tracking.events", Context.MODE_PRIVATE).all

    /** Lets the given time pass on every looper, the tracking thread's too. */
    private fun pass(duration: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        for (looper in ShadowLooper.getAllLoopers()) shadowOf(looper).idle()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(condition())
    }

    /**
     * Both the running and queued counts at zero means no call made by this client is still in
     * flight.
     */
    private fun callsOver() = waitUntil { http.dispatcher().runningCallsCount() == 0 && http.dispatcher().queuedCallsCount() == 0 }

    private fun recorded(service: String) =
        JSONArray(http.newCall(Request.Builder().url(backend.url() + service + "/events").build()).execute().body()!!.string())

    @Test
    fun eventReachesTheTrackingServiceFromTheRegistryAndIsKeptUntilAnswered() {
        // The registry out of reach: no location, so the event stays stored.
        val closedPort = ServerSocket(0).use { it.localPort }
        ServiceLocator.setRegistryLocation("http://127.0.0.1:$closedPort/registry/")
        val tracking = Tracking(context, "device-1", "user-1", http)
        tracking.sendEvent("start", "session-1", mapOf("channel" to "5"))
        pass(Duration.ofSeconds(1))
        waitUntil { stored.size == 1 }
        // After 21 more seconds the event is still stored, since the registry never answered.
        pass(Duration.ofSeconds(21))
        assertEquals(1, stored.size)

        // A registry whose tracking service has gone: the send fails and the event stays stored.
        val gone = Backend.start(0)
        ServiceLocator.setRegistryLocation(gone.url() + "registry/")
        // The location is fetched while gone is still running, so stopping it afterwards leaves an
        // address with nothing behind it.
        ServiceLocator.location(Service.Type.tracking)
        gone.stop()
        pass(Duration.ofMinutes(2))
        // The failure callback has run, and queued the event again, once its call is over.
        callsOver()
        // A zero duration runs only tasks that are already due, such as the requeue posted by the
        // failure callback.
        pass(Duration.ZERO)
        assertEquals(1, stored.size)
        assertEquals(0, recorded("tracking").length())

        // The failed send schedules another flush; now the registry names a service that answers.
        ServiceLocator.setRegistryLocation(backend.url() + "registry/")
        pass(Duration.ofMinutes(2))
        waitUntil { stored.isEmpty() }
        val event = recorded("tracking").getJSONObject(0)
        assertEquals("start", event.getString("t"))
        assertEquals("session-1", event.getString("sid"))
        assertEquals("user-1", event.getString("uid"))
        assertEquals("device-1", event.getString("_duid"))
        assertEquals("5", event.getString("channel"))
        // Exactly one event is recorded, so the retries sent it once and not once per attempt.
        assertEquals(1, recorded("tracking").length())
    }

    @Test
    fun tnsCounterReportsItsUser() {
        // The wait polls the tracking/tns service's recorded list until this single report
        // appears.
        TnsCounter("abc").report()
        waitUntil { recorded("tracking/tns").length() == 1 }
        assertEquals("abc", recorded("tracking/tns").getJSONObject(0).getString("path"))
    }
}
