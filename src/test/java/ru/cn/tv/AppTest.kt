package ru.cn.tv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Context
import android.database.ContentObserver
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import ru.cn.api.provider.TvContentProviderContract
import ru.cn.mvvm.RxLoader
import ru.cn.testing.AppBackend
import ru.cn.timbertree.PlayerTrackerTree
import ru.dorvolio.networkchange.NetworkChangeReceiver
import ru.dorvolio.player.exoplayer.ExoPlaybackError
import ru.dorvolio.reminder.Reminders
import ru.dorvolio.reminder.internal.RemindersCore
import timber.log.Timber
import toothpick.Toothpick

/** The application the manifest names, started as a process starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class AppTest {

    @get:Rule
    val backend = AppBackend()

    @After
    fun tearDown() {
        // What App starts is process-wide; the next test starts as a new process would.
        Timber.uprootAll()
        (NetworkChangeReceiver::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        Toothpick.closeScope(Reminders)
        RemindersCore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun trackingEvents(): List<JSONObject> {
        val request = Request.Builder().url(backend.url() + "tracking/events").build()
        val events = JSONArray(OkHttpClient().newCall(request).execute().body()!!.string())
        return (0 until events.length()).map { events.getJSONObject(it) }
    }

    @Test
    fun startOpensTheRootScopeAndPlantsTheTreeThatReportsPlayerErrors() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(App::class.java.name, app.packageManager.getApplicationInfo(app.packageName, 0).className)
        assertTrue(Toothpick.openScope(app).getInstance(RxLoader::class.java) != null)
        assertTrue(Timber.forest().any { it is PlayerTrackerTree })

        Timber.e(ExoPlaybackError(800, mapOf("dropped" to "12"), null))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val deadline = System.currentTimeMillis() + 10_000
        while (trackingEvents().none { it.getString("t") == "error" } && System.currentTimeMillis() < deadline) {
            for (looper in ShadowLooper.getAllLoopers()) shadowOf(looper).idle()
            Thread.sleep(50)
        }

        val error = trackingEvents().first { it.getString("t") == "error" }
        assertEquals("Log_FrameDrops", error.getString("_domain"))
        assertEquals("800", error.getString("_internal_code"))
        assertEquals("dropped=12", error.getString("_message"))
        assertTrue(trackingEvents().any { it.getString("t") == "session/start" })
    }

    /**
     * The README's start: launched from StartActivity as a launcher would, the home screen loads;
     * its texts are printed and a screenshot of its 1080x1920 screen is saved to target/start-screen.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun startsFromTheLauncher() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val start = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        val next = shadowOf(start).nextStartedActivity
        val home = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(home, next).setup().visible()
        val activity = controller.get()
        repeat(40) {
            for (looper in ShadowLooper.getAllLoopers()) shadowOf(looper).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }

        val root = activity.window.decorView
        println("== ${home.simpleName} shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")

        assertFalse(activity.isFinishing)
        assertTrue(texts(root).isNotEmpty())
        controller.pause().stop().destroy()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && !view.text.isNullOrEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun aNetworkChangeClearsTheProviderCache() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var channelsChanged = false
        app.contentResolver.registerContentObserver(TvContentProviderContract.channels(), false, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                channelsChanged = true
            }
        })
        NetworkChangeReceiver.register(app)
        // Ends on ethernet, the network the receiver's own test starts from.
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET)) {
            shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
            )
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }
        NetworkChangeReceiver.unregister(app)

        assertTrue(channelsChanged)
    }
}
