/*
 * Runs the account flows end to end against an in-process Backend on a free port. setUp starts the
 * backend, gives HttpClient its context and then calls start(), which initializes Auth and points
 * the registry at the backend; tearDown stops the backend. Tests drive sign-in through
 * AccountUseCase and walk the backend's login pages with a client that does not follow redirects,
 * so each page's Location header becomes the callback URL handed back to complete. What got
 * persisted is read straight from the "auth" SharedPreferences through AccountStorage.
 */
package ru.dorvolio.auth

import android.content.Context
import android.content.SharedPreferences

import backend.Backend


import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import ru.cn.api.ServiceLocator
import ru.cn.api.registry.replies.Service
import ru.cn.domain.account.AccountUseCase
import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth.data.Token
import ru.dorvolio.auth.internal.AccountStorage
import ru.dorvolio.httpclient.HttpClient

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    private lateinit var backend: Backend
    private lateinit var context: Context
    private lateinit var preferences: SharedPreferences
    private val useCase = AccountUseCase()
    /**
     * With redirects off, the 3xx answer comes back as is, so redirect() can read its Location
     * header instead of having the client follow it.
     */
    private val browser = OkHttpClient.Builder().followRedirects(false).build()

    @Before
    fun setUp() {
        // Port 0 lets the backend pick any free port; backend.url() then yields the base URL that
        // the registry location is built from.
        backend = Backend.start(0)
        context = RuntimeEnvironment.getApplication()
        preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
        HttpClient.initialize(context, "test", "1", "android")
        start()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** What App.attachBaseContext does; the registry's first answer then hands Auth its services. */
    private fun start() {
        Auth.init(context, AuthClient(clientId = "YOUR_VK_CLIENT_ID", clientSecret = "YOUR_VK_CLIENT_SECRET", applicationFingerprint = null))
        ServiceLocator.setRegistryLocation(backend.url() + "registry/")
        // auth() depends on this registry request having been made, since Auth gets its contractor
        // services from the registry's answer.
        ServiceLocator.getRegistryServices(Service.Type.auth)
    }

    /**
     * The !! makes the test fail at once if Auth has no contractor auth for CONTRACTOR.
     */
    private fun auth() = Auth.getContractorAuth(CONTRACTOR)!!

    /** Where a browser would be sent from the page. */
    private fun redirect(url: String): String {
        // use closes the response after the header is read; the !! fails the test if the page
        // answered without a Location header.
        return browser.newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }
    }

    @Test
    fun anonymousAccountIsCreatedOnFirstUseAndStored() {
        // With empty storage, the first account is expected to be anonymous, with a V2 token that
        // is already saved under CONTRACTOR.
        val account = useCase.account().blockingFirst() as Account.Anonymous

        assertTrue(account.token is Token.V2)
        assertEquals(account.token.accessToken, AccountStorage(preferences)[CONTRACTOR]!!.token.accessToken)

        // Calling start() again repeats app start-up, so the account must be read back from
        // storage, with the same token and id, rather than created anew.
        start()
        val again = useCase.account().blockingFirst() as Account.Anonymous
        assertEquals(account.token.accessToken, again.token.accessToken)
        assertEquals(account.accountId, again.accountId)
    }

    @Test
    fun codeSignInGivesPersonalAccountAndLogoutReturnsToAnonymous() {
        val anonymous = useCase.account().blockingFirst()
        val challenge = useCase.challenge(CONTRACTOR, "ptv29783051://callback").blockingFirst()

        // The deny parameter makes the page refuse. The callback then carries error=access_denied,
        // which complete must reject with IllegalArgumentException while the anonymous account
        // stays.
        val refused = redirect(challenge.authUrl + "&deny=deny")
        assertEquals("ptv29783051://callback?error=access_denied", refused)
        useCase.complete(challenge, refused).test().awaitDone(10, TimeUnit.SECONDS).assertError(IllegalArgumentException::class.java)
        assertTrue(useCase.account().blockingFirst() is Account.Anonymous)

        // The login parameter signs in as that user, and the callback carries a code that complete
        // exchanges for a personal account.
        val redirect = redirect(challenge.authUrl + "&login=anna")
        assertTrue(redirect, redirect.startsWith("ptv29783051://callback?code="))
        assertTrue(useCase.complete(challenge, redirect).blockingFirst())
        val personal = useCase.account().blockingFirst() as Account.Personal
        assertEquals("anna", personal.username)
        assertFalse(personal.token.isExpired())

        // A code is used once.
        useCase.complete(challenge, redirect).test().awaitDone(10, TimeUnit.SECONDS).assertError(AuthError::class.java)

        useCase.logout()
        val after = useCase.account().blockingFirst()
        assertTrue(after is Account.Anonymous)
        // After logout a new anonymous account is expected, not the one from before sign-in, so
        // the access tokens differ.
        assertNotEquals(anonymous.token.accessToken, after.token.accessToken)
    }

    @Test
    fun deviceCodeSignInWaitsForTheCodeToBeConfirmed() {
        val deviceCode = useCase.deviceCode().blockingFirst()
        // test() subscribes now, so the wait for confirmation is already running while the pin is
        // entered below.
        val signedIn = useCase.completeDeviceCode(deviceCode).test()

        // On the other device: the pin page, the code and a login.
        val pinUrl = auth().urlToEnterPinCode("http://callback/").blockingGet()
        // Once the user code and login are accepted, the pin page is expected to redirect to the
        // given callback with result=ok.
        assertEquals("http://callback/?result=ok", redirect(pinUrl + "&user_code=${deviceCode.userCode}&login=boris"))

        signedIn.awaitDone(10, TimeUnit.SECONDS).assertValue(true)
        assertEquals("boris", (useCase.account().blockingFirst() as Account.Personal).username)
    }

    @Test
    fun expiredDeviceCodeEndsTheWait() {
        // The property shortens the device code's lifetime to one second. It is cleared in finally
        // so it cannot carry over into other tests.
        System.setProperty("backend.auth.deviceCodeSeconds", "1")
        try {
            val deviceCode = useCase.deviceCode().blockingFirst()
            // An expired, unconfirmed code is expected to end the wait with false rather than an
            // error.
            useCase.completeDeviceCode(deviceCode).test().awaitDone(10, TimeUnit.SECONDS).assertValue(false)
        } finally {
            System.clearProperty("backend.auth.deviceCodeSeconds")
        }
        assertTrue(useCase.account().blockingFirst() is Account.Anonymous)
    }

    @Test
    fun storedV1TokenIsMigratedToV2() {
        // A real refresh token is taken from the current account so the backend can exchange it
        // during migration.
        val token = auth().currentAccount().blockingGet().token as Token.V2
        AccountStorage(preferences).remove(CONTRACTOR)
        // Writes the older layout: one key per field, suffixed with the contractor id, for example
        // "access_token0" for CONTRACTOR 0.
        preferences.edit()
            .putString("access_token$CONTRACTOR", "old")
            .putString("refresh_token$CONTRACTOR", token.refreshToken)
            .putString("account_name$CONTRACTOR", "vera")
            .commit()

        // Reading the account is expected to trade the refresh token for a new V2 access token,
        // drop the old keys and rewrite the entry in AccountStorage.
        val account = auth().account().blockingFirst() as Account.Personal

        assertEquals("vera", account.username)
        assertTrue(account.token is Token.V2)
        assertNotEquals("old", account.token.accessToken)
        assertNull(preferences.getString("access_token$CONTRACTOR", null))
        assertTrue(AccountStorage(preferences)[CONTRACTOR]!!.token is Token.V2)
    }

    companion object {
        /**
         * Contractor id that serves both as the storage key and as the argument to
         * getContractorAuth.
         */
        private const val CONTRACTOR = 0L
    }
}
