/*
 * Drives SignInActivity through a complete sign-in for contractor 0 while playing the browser's
 * part itself. It then checks the OK result and that AccountUseCase reports a personal account
 * named anna. ApplicationModule is installed into the application's Toothpick scope before the
 * activity is built, so the activity's dependencies are available when it starts.
 */
package ru.cn.tv.mobile.authorization

import android.app.Activity
import android.content.Intent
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
import ru.dorvolio.auth.data.Account
import ru.onlain.tv.mobile.moe.R
import toothpick.Toothpick

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    @get:Rule
    val backend = AppBackend()

    @Test
    fun signingInOnTheContractorsPageEndsWithOkAndAPersonalAccount() {
        val app = RuntimeEnvironment.getApplication()
        Toothpick.openScope(app).installModules(ApplicationModule(app))
        val intent = Intent(app, SignInActivity::class.java).putExtra("contractor", 0L)
        val activity = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        var page: String? = null
        // Polls at most 500 times with 20 ms pauses, about ten seconds in all, running pending
        // main-looper tasks each round until the WebView reports a loaded URL.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            page = shadowOf(webView).lastLoadedUrl
            if (page != null) break
            Thread.sleep(20)
        }

        // Redirects are not followed, so the Location header of the first response, the callback
        // address, can be read instead of fetched.
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        val callback = browser.newCall(Request.Builder().url("$page&login=anna").build())
            .execute().use { it.header("Location")!! }
        // Passing the callback to the WebView client imitates the page navigating there.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback)
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(20)
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The filter skips any non-personal account the stream emits before the sign-in result.
        val account = AccountUseCase().account().filter { it is Account.Personal }.blockingFirst() as Account.Personal
        assertEquals("anna", account.username)
    }
}
