/*
 * Checks device linking end to end against the server the AppBackend rule runs. A second
 * AccountUseCase asks for a device code, and the activity's WebView loads the pin page. The test
 * then acts as the browser: it submits the code to that page and hands the redirect target back to
 * the WebView's client. The activity must finish with RESULT_OK, and the other side's
 * completeDeviceCode must report true.
 */
package ru.cn.tv.mobile.linkdevice

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.cn.di.ApplicationModule
import ru.cn.domain.account.AccountUseCase
import ru.cn.testing.AppBackend
import ru.onlain.tv.mobile.moe.R
import toothpick.Toothpick

@RunWith(RobolectricTestRunner::class)
class LinkDeviceActivityTest {

    @get:Rule
    val backend = AppBackend()

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s). Each round drains the main looper so the
     * activity's queued work runs, and the first URL the WebView was asked to load is returned.
     */
    private fun loadedUrl(webView: WebView): String {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(webView).lastLoadedUrl?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing loaded")
    }

    @Test
    fun theCodeEnteredOnThePinPageSignsTheOtherDeviceInAndEndsWithOk() {
        val app = RuntimeEnvironment.getApplication()
        Toothpick.openScope(app).installModules(ApplicationModule(app))
        val otherDevice = AccountUseCase()
        val code = otherDevice.deviceCode().blockingFirst()

        val activity = Robolectric.buildActivity(LinkDeviceActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        val page = loadedUrl(webView)
        // Redirects are not followed, so the Location header of the page's answer can be read and
        // passed to the WebView client by hand. An answer without that header fails on the
        // non-null assertion.
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        // Appending with '&' presumes the loaded page URL already carries a query string.
        val callback = browser.newCall(Request.Builder().url("$page&user_code=${code.userCode}&login=anna").build())
            .execute().use { it.header("Location")!! }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(true, otherDevice.completeDeviceCode(code).blockingFirst())
    }
}
