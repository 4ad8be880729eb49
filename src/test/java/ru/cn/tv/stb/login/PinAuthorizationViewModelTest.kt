/*
 * Drives pin authorization against a test backend that runs as a JUnit rule. The view model starts
 * and shows a device code. It completes once another HTTP client submits that code on the pin
 * page, or it reports expiry when the code's lifetime runs out. A system property shortens the
 * lifetime the backend grants, and tearDown clears it so a failing test does not carry it into the
 * next one.
 */
package ru.cn.tv.stb.login

import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import ru.cn.domain.account.AccountUseCase
import ru.cn.testing.Panels
import ru.dorvolio.auth.Auth
import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class PinAuthorizationViewModelTest {

    @get:Rule
    val backend = AppBackend()

    @After
    fun tearDown() {
        System.clearProperty("backend.auth.deviceCodeSeconds")
    }

    /**
     * Keeps the latest successful value of each LiveData and ignores every other Result state. A
     * field stays null until its first success, so null means the value was never emitted.
     */
    private class Outputs(viewModel: PinAuthorizationViewModel) {
        var pinCode: String? = null
        var completed: Boolean? = null
        var expired: Boolean? = null

        init {
            viewModel.pinCode().observeForever { if (it is ru.cn.mvvm.view.Result.Success) pinCode = it.data }
            viewModel.completed().observeForever { if (it is ru.cn.mvvm.view.Result.Success) completed = it.data }
            viewModel.expired().observeForever { if (it is ru.cn.mvvm.view.Result.Success) expired = it.data }
        }
    }

    @Test
    fun theCodeShownIsConfirmedOnAnotherDevice() {
        val viewModel = PinAuthorizationViewModel(AccountUseCase())
        val outputs = Outputs(viewModel)
        viewModel.start()
        Panels.waitFor { outputs.pinCode != null }

        // On the other device: the pin page, the code and a login.
        val pinUrl = Auth.getDorvolioAuth()!!.urlToEnterPinCode("http://callback/").blockingGet()
        // Redirects are not followed, so only the pin request itself reaches the backend, and the
        // response is closed unread.
        OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(pinUrl + "&user_code=${outputs.pinCode}&login=boris").build()).execute().close()

        Panels.waitFor { outputs.completed == true }
        // A confirmed code must not also be reported as expired.
        assertNull(outputs.expired)
    }

    @Test
    fun anExpiredCodeAsksToRetryAndRetryingShowsANewCode() {
        // A one-second lifetime makes the first code expire during the wait below.
        System.setProperty("backend.auth.deviceCodeSeconds", "1")
        val viewModel = PinAuthorizationViewModel(AccountUseCase())
        val outputs = Outputs(viewModel)
        viewModel.start()
        Panels.waitFor { outputs.expired == true }
        val first = outputs.pinCode

        // Cleared before the retry, so the second code is issued with the normal lifetime.
        System.clearProperty("backend.auth.deviceCodeSeconds")
        viewModel.start()
        // A retry must publish a code different from the expired one.
        Panels.waitFor { outputs.pinCode != first }
        assertNull(outputs.completed)
        // Runs whatever is still queued on the main looper before the test ends.
        Shadows.shadowOf(Looper.getMainLooper()).idle()
    }
}
