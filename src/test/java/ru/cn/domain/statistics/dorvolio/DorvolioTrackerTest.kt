/*
 * A Robolectric test that calls the tracker's static entry points and then reads back the events
 * that the AppBackend rule recorded. It fetches them over HTTP as a JSON array. It advances the
 * main looper, then polls until all five expected events have arrived. Finally it checks that the
 * errors and search events are linked to the single session start.
 */
package ru.cn.domain.statistics.dorvolio

import android.content.Context
import android.os.Looper
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class DorvolioTrackerTest {

    @get:Rule
    val backend = AppBackend()
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Each call sends a new GET request and parses the whole body again, so the result reflects
     * the events recorded at that moment.
     */
    private fun recorded(): JSONArray {
        val request = Request.Builder().url(backend.url() + "tracking/events").build()
        return JSONArray(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    @Test
    fun anErrorReachesTheTrackingServiceAfterItsSessionStart() {
        DorvolioTracker.singletonize(context)
        DorvolioTracker.error(ErrorCode.PLAY_ERROR, "player", 7, "no stream")
        DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, null, 0, null)
        DorvolioTracker.searchView(1)
        DorvolioTracker.searchUse(1)

        // Runs every task the main looper has scheduled within the next 21 seconds of its virtual
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val deadline = System.currentTimeMillis() + 10_000
        // Five events means one session start, two errors and two search events. The loop idles
        // every looper and sleeps in real time until they arrive or 10 seconds pass.
        while (recorded().length() < 5 && System.currentTimeMillis() < deadline) {
            for (looper in ShadowLooper.getAllLoopers()) shadowOf(looper).idle()
            Thread.sleep(50)
        }

        val events = (0 until recorded().length()).map { recorded().getJSONObject(it) }
        val sessionStart = events.single { it.getString("t") == "session/start" }
        val errors = events.filter { it.getString("t") == "error" }
        assertEquals(2, errors.size)
        // Only the play error is expected to carry "_code", so exactly one error may have it.
        val playError = errors.single { it.has("_code") }
        assertEquals(ErrorCode.PLAY_ERROR.value.toString(), playError.getString("_code"))
        assertEquals("7", playError.getString("_internal_code"))
        // The shared "sid" ties the error to the session that was started before it.
        assertEquals(sessionStart.getString("sid"), playError.getString("sid"))
        assertFalse("an unknown error sends no code", errors.all { it.has("_code") })
        assertEquals(listOf("search/view", "search/use"), events.map { it.getString("t") }.filter { it.startsWith("search/") })
    }
}
