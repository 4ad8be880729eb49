/*
 * Exercises SignInViewModel without an activity: a denied authorization must end in an error, and
 * an accepted one must end in success with a personal account named anna. The await helper
 * observes a ViewOutput and pumps the main looper until the output holds something other than
 * Loading. The redirect helper fetches a URL without following redirects and returns its Location
 * header.
 */
package ru.cn.tv.mobile.authorization

import android.os.Bundle
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.view.Result
import ru.cn.mvvm.view.ViewOutput
import ru.dorvolio.auth.data.Account
import ru.cn.testing.AppBackend

@RunWith(RobolectricTestRunner::class)
class SignInViewModelTest {

    @get:Rule
    val backend = AppBackend()
    private val useCase = AccountUseCase()
    private val browser = OkHttpClient.Builder().followRedirects(false).build()

    private fun <T> await(output: ViewOutput<T>): Result<T> {
        // An empty observer keeps the output observed while only its value is polled below.
        output.observeForever { }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Loading is passed over, so the first Success or Error ends the wait; after 500
            // rounds of 20 ms the helper throws instead.
            output.value?.takeIf { it != Result.Loading }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no result")
    }

    private fun redirect(url: String) =
        browser.newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }

    @Test
    fun callbackFromTheContractorsPageSignsInAndARefusalFails() {
        val arguments = Bundle().apply { putLong("contractor", 0L) }
        // The refusal runs on its own view model built from the same arguments and use case, so
        // its error cannot leak into the successful run below.
        val refused = SignInViewModel(arguments, useCase)
        val refusedUrl = (await(refused.address()) as Result.Success).data
        refused.proceedAuthorization(redirect("$refusedUrl&deny=deny"))
        assertTrue(await(refused.completed()) is Result.Error)

        val viewModel = SignInViewModel(arguments, useCase)
        val url = (await(viewModel.address()) as Result.Success).data
        viewModel.proceedAuthorization(redirect("$url&login=anna"))

        assertEquals(true, (await(viewModel.completed()) as Result.Success).data)
        val personal = useCase.account().filter { it is Account.Personal }.blockingFirst() as Account.Personal
        assertEquals("anna", personal.username)
    }
}
