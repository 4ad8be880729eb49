package ru.cn.tv.mobile.account

import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.view.Result
import ru.cn.tv.mobile.Routable
import ru.dorvolio.auth.data.Account
import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class AccountViewModelTest {

    @get:Rule
    val backend = AppBackend()
    private val useCase = AccountUseCase()
    private val routes = mutableListOf<String?>()

    private fun signIn(login: String) {
        val challenge = useCase.challenge(0L, "ptv29783051://callback").blockingFirst()
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        val redirect = browser.newCall(Request.Builder().url(challenge.authUrl + "&login=" + login).build())
            .execute().use { it.header("Location")!! }
        assertTrue(useCase.complete(challenge, redirect).blockingFirst())
    }

    private fun <T> awaitSuccess(output: ru.cn.mvvm.view.ViewOutput<T>): T {
        output.observeForever { }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            (output.value as? Result.Success<T>)?.let { return it.data }
            Thread.sleep(20)
        }
        throw AssertionError("no account: " + output.value)
    }

    @Test
    fun personalAccountNameShownLinkDeviceRoutedAndLogoutSignsOut() {
        signIn("anna")
        val viewModel = AccountViewModel(useCase, Routable { routes.add(it.intent.action) })

        assertEquals("anna", awaitSuccess(viewModel.account()))

        viewModel.linkDevice()
        assertEquals(listOf(Routable.ACTION_LINK_DEVICE), routes)

        viewModel.logout()
        // The shared account stream replays the personal account until the anonymous one is set up.
        useCase.account().filter { it is Account.Anonymous }.timeout(10, TimeUnit.SECONDS).blockingFirst()
    }
}
