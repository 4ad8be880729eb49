/*
 * Runs requests through RtNetworkExecutor against a local Backend that each test starts and stops.
 * The tests cover signed POST, GET, multipart, phone and password flows, retries, offline replay,
 * the log manager's stat line and the debug executor. The run helper executes a request, waits
 * until its listener is called and returns the parsed reply. waitFor pumps the main looper between
 * short sleeps because replies arrive there. The auth delegate returns whichever token the test
 * last stored, and RenritecService.of(backend) exposes what the server saw: request lines, sent
 * messages and stat lines.
 */
package ru.renritec.rutubeapi.network

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import backend.Backend
import backend.RenritecService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import ru.renritec.rutubeapi.network.common.SCHEME
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.executor.AbstractRequestListener
import ru.renritec.rutubeapi.network.executor.IRtNetworkExecutorListener
import ru.renritec.rutubeapi.network.executor.RtAuthDelegate
import ru.renritec.rutubeapi.network.executor.RtDebugNetworkExecutor
import ru.renritec.rutubeapi.network.executor.RtNetworkExecutor
import ru.renritec.rutubeapi.network.log.constants.RtLogVideoQuality
import ru.renritec.rutubeapi.network.log.events.RtLogPauseResumeEvent
import ru.renritec.rutubeapi.network.log.manager.RtLogManager
import ru.renritec.rutubeapi.network.log.manager.RtLogVideoDetails
import ru.renritec.rutubeapi.network.request.auth.RtAuthByLinkRequest
import ru.renritec.rutubeapi.network.request.auth.RtAuthRequest
import ru.renritec.rutubeapi.network.request.auth.RtAutoRegisterRequest
import ru.renritec.rutubeapi.network.request.auth.RtChangePasswordRequest
import ru.renritec.rutubeapi.network.request.auth.RtPasswordRecoveryRequest
import ru.renritec.rutubeapi.network.request.auth.RtSyncRequest
import ru.renritec.rutubeapi.network.request.base.BaseRequest
import ru.renritec.rutubeapi.network.request.base.BaseResponse
import ru.renritec.rutubeapi.network.request.jsconfig.RtJsconfigRequest
import ru.renritec.rutubeapi.network.request.phone.RtPhoneCheckPhoneNumberRequest
import ru.renritec.rutubeapi.network.request.phone.RtPhoneLinkRequest
import ru.renritec.rutubeapi.network.request.phone.RtPhoneLoginRequest
import ru.renritec.rutubeapi.network.request.phone.RtPhoneSendSmsPasswordRequest
import ru.renritec.rutubeapi.network.request.profile.RtProfileRequest
import ru.renritec.rutubeapi.network.request.profile.accountupdate.RtUpdateAvatarRequest
import ru.renritec.rutubeapi.network.request.trackinfo.RtPlayTrackinfoRequest
import ru.renritec.rutubeapi.network.request.video.RtVideoDescriptionRequest
import ru.renritec.rutubeapi.network.request.video.RtVideoType

@RunWith(RobolectricTestRunner::class)
class RtNetworkExecutorTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    /**
     * Mutable so that a sign-in can store its token and every later request sends it.
     */
    private var token: String? = null
    private val auth = object : RtAuthDelegate {
        override fun getAuthToken() = token
        override fun isAutoCreatedUser() = false
    }

    @Before
    fun setUp() {
        backend = Backend.start(0)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * The host is the loopback address plus the port the backend actually bound.
     */
    private fun endpoint(path: String) = Endpoint("127.0.0.1:" + backend.server().address.port, path, SCHEME.http)

    /**
     * Lazy, so the endpoint is built on first use, after setUp has started the backend and its
     * port is known; an ordinary initialiser would run before setUp.
     */
    private val executor by lazy { RtNetworkExecutor(context, endpoint("renritec/api/"), false, auth) }

    /**
     * Polls for up to ten seconds, idling the main looper on each pass; the final assert fails the
     * test on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /**
     * Only onAfterRequest is overridden, so a reply that never comes ends in waitFor's failed
     * assertion and not in a null result.
     */
    private fun <E : BaseResponse> run(request: BaseRequest<E>, on: RtNetworkExecutor = executor): E {
        var result: E? = null
        on.execute(request, object : AbstractRequestListener<E>() {
            override fun onAfterRequest(response: E) {
                result = response
            }
        })
        waitFor { result != null }
        return result!!
    }

    /**
     * Counts the requests whose method-and-path line matches exactly.
     */
    private fun requests(line: String) = RenritecService.of(backend).requests().count { it == line }

    @Test
    fun requestsOfEachFormReachTheStandInAndTheirRepliesAreParsed() {
        // signed POST, then sign-in with the password sent
        val registered = run(RtAutoRegisterRequest("new@example.org", "pass-1"))
        assertEquals(true, registered.success)
        token = run(RtAuthRequest("new@example.org", "pass-1")).token
        // GET with auth allowed
        assertEquals("new@example.org", run(RtProfileRequest()).email)
        // multipart
        assertTrue(run(RtUpdateAvatarRequest(ByteArray(300) { it.toByte() })).isSuccess)
        // The 300 in the avatar name matches the 300-byte upload.
        assertTrue(run(RtProfileRequest()).avatar_url!!.endsWith("-300.jpg"))

        // a linked phone and a merged account keep their logins, each to the one account
        assertEquals(200, run(RtPhoneLinkRequest("+79000000199", "phone-pass")).code)
        assertEquals(200, run(RtSyncRequest("critic@example.org", "second-pass")).code)
        assertEquals(true, run(RtPhoneLoginRequest("+79000000199", "phone-pass")).success)
        assertEquals(true, run(RtPhoneLoginRequest("+79000000102", "second-pass")).success)
        // Signing in with either login leads to the same account's email.
        for ((login, password) in listOf("new@example.org" to "pass-1", "critic@example.org" to "second-pass")) {
            token = run(RtAuthRequest(login, password)).token
            assertEquals("new@example.org", run(RtProfileRequest()).email)
        }
        // the password the SMS carries signs in by phone
        run(RtPhoneSendSmsPasswordRequest("+79000000102"))
        assertEquals(true, run(RtPhoneCheckPhoneNumberRequest("+79000000102")).sent)
        // The SMS password is the last word of the last message the server sent.
        val sms = RenritecService.of(backend).messages().last().substringAfterLast(' ')
        assertEquals(true, run(RtPhoneLoginRequest("+79000000102", sms)).success)
        // the link the reminder mails signs in, then sets a new password
        run(RtPasswordRecoveryRequest("critic@example.org"))
        // The recovery message carries a link after "Sign in: "; the path segment after /api/ and
        // its three query parameters are what RtAuthByLinkRequest needs.
        val link = Uri.parse(RenritecService.of(backend).messages().last().substringAfter("Sign in: "))
        val segment = link.path!!.substringAfter("/api/")
        val (user, expire, check) = listOf("user_id", "expire", "check").map { link.getQueryParameter(it)!! }
        token = run(RtAuthByLinkRequest(segment, user, expire, check)).token
        assertEquals("new@example.org", run(RtProfileRequest()).email)
        assertEquals(true, run(RtChangePasswordRequest(segment, "third-pass")).success)
        // The merged login now accepts the new password.
        assertEquals(200, run(RtAuthRequest("critic@example.org", "third-pass")).code)

        val video = run(RtVideoDescriptionRequest(VIDEO))
        assertEquals("Aurora filmed over the White Sea", video.formattedDescription)
        assertEquals(RtVideoType.BLACK, video.videoType())
        // the reply of jsconfig is read from its collected headers
        assertTrue(run(RtJsconfigRequest()).isRu())
    }

    @Test
    fun aFailedRequestIsRetriedExceptOn401() {
        val missing = run(RtVideoDescriptionRequest("no-such-video"))
        assertEquals(404, missing.code)
        // Four requests in all for a 404: the first attempt plus three retries.
        assertEquals(4, requests("GET video/no-such-video"))

        token = "expired"
        assertEquals(401, run(RtProfileRequest()).code)
        // A 401 is not retried, so the profile path is requested exactly once.
        assertEquals(1, requests("GET profile/user"))
    }

    @Test
    fun aRequestMadeOfflineIsReplayedWhenTheNetworkReturns() {
        val port = backend.server().address.port
        // With the backend stopped, the request fails to connect and is parked until the network
        // returns.
        backend.stop()
        val waiting = mutableListOf<Int>()
        executor.addListener(object : IRtNetworkExecutorListener {
            override fun onTryLaterRequestsCountChanged(url: String?, count: Int, code: Int?) {
                waiting += count
            }
        })
        var reply: BaseResponse? = null
        executor.execute(RtVideoDescriptionRequest(VIDEO), object : AbstractRequestListener<BaseResponse>() {
            override fun onAfterRequest(response: BaseResponse) {
                reply = response
            }
        })
        // The listener reports how many requests are parked, and 1 means this one is waiting.
        waitFor { waiting.lastOrNull() == 1 }
        assertNull(reply)

        // Restarting on the same port keeps the executor's endpoint valid.
        backend = Backend.start(port)
        val connected = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        // A connectivity broadcast carrying a connected Wi-Fi state is what makes the executor
        // replay the parked request.
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected))
        waitFor { reply != null }
        assertTrue(reply!!.isSuccess)
        // After the replay the parked count drops back to 0.
        assertEquals(0, waiting.last())
    }

    @Test
    fun theLogManagerSendsItsEventLine() {
        // The endpoint takes a bare host and port, so the scheme prefix and trailing slash are
        // removed from the stat URL.
        val stat = Endpoint(RenritecService.of(backend).statUrl().removePrefix("http://").trimEnd('/'), "", SCHEME.http)
        val manager = RtLogManager(RtNetworkExecutor(context, stat, false, null), "app-guid", "session-1", 1L)
        manager.selectedQuality = RtLogVideoQuality.AUTO
        manager.currentVideoDetails = RtLogVideoDetails(true, "5510231", null, null, "cdn-1", 2500, null, null, 754)
        manager.incrementVideoNum()
        manager.send(RtLogPauseResumeEvent(true, 42))
        waitFor { RenritecService.of(backend).statLines().isNotEmpty() }
        // A pipe-separated line that carries, among other fields, the app guid, session, the auto
        // quality, the video id, the CDN name, the bitrate and the event as PAUSE:42.
        assertEquals(
            "4.4|app-guid|12344|session-1|1|1|auto|1|android|1|5510231|||cdn-1|2500||hls|PAUSE:42",
            RenritecService.of(backend).statLines().single()
        )
    }

    @Test
    fun theDebugExecutorAnswersDebugIdsFromAssetsAndTheRestFromTheServer() {
        val debug = RtDebugNetworkExecutor(context, endpoint("renritec/api/"), false, null)
        // An id with the DEBUG_ prefix is answered from assets with a cue point at 5 seconds, and
        // no request reaches the server.
        assertEquals(5L, run(RtPlayTrackinfoRequest("DEBUG_CUEPOINT_5_sec"), debug).cuepoints!!.single().time)
        assertEquals(0, RenritecService.of(backend).requests().size)
        // An ordinary id falls through to the server.
        assertEquals("Northern lights over the bay", run(RtPlayTrackinfoRequest(VIDEO), debug).title)
        assertFalse(run(RtPlayTrackinfoRequest(VIDEO), debug).isAdult())
    }

    companion object {
        const val VIDEO = "7f3a9c1e5b2d4a6f8e0c1b3d5f7a9e2c"
    }
}
