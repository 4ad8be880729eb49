/*
 * Checks which failures RxErrors.primaryRequestStrategy retries: lost connections and 5xx answers
 * are retried, a 4xx answer is not, and retrying stops after three. The attempts counter belongs
 * to the test instance and is reset with getAndSet(0) between cases.
 */
package ru.dorvolio.errorhandling

import io.reactivex.Single

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Test

import retrofit2.HttpException
import retrofit2.Response

class RxErrorsTest {

    private val attempts = AtomicInteger()

    /**
     * defer runs the lambda again on each resubscription, so the retry sees attempts equal to 2
     * and gets "token".
     */
    private fun failingOnce(error: Throwable) = Single.defer {
        if (attempts.incrementAndGet() == 1) Single.error(error) else Single.just("token")
    }.compose(RxErrors.primaryRequestStrategy<String>().forSingle())

    @Test
    fun lostConnectionAndServerFaultsAreRetriedOtherErrorsAreNot() {
        failingOnce(IOException("reset")).test().awaitDone(10, TimeUnit.SECONDS).assertValue("token")
        assertEquals(2, attempts.getAndSet(0))

        failingOnce(httpError(503)).test().awaitDone(10, TimeUnit.SECONDS).assertValue("token")
        assertEquals(2, attempts.getAndSet(0))

        // A 400 answer is expected to pass straight through after a single attempt, unlike the 503
        // above.
        failingOnce(httpError(400)).test().awaitDone(10, TimeUnit.SECONDS).assertError(HttpException::class.java)
        assertEquals(1, attempts.get())
    }

    @Test
    fun givesUpAfterThreeRetries() {
        Single.defer { attempts.incrementAndGet(); Single.error<String>(IOException("down")) }
            .compose(RxErrors.primaryRequestStrategy<String>().forSingle())
            .test().awaitDone(10, TimeUnit.SECONDS).assertError(IOException::class.java)
        // One try plus three retries gives 4 attempts before the IOException is passed on.
        assertEquals(4, attempts.get())
    }

    /**
     * Builds a retrofit HttpException with the given status code and an empty body.
     */
    private fun httpError(code: Int) = HttpException(Response.error<String>(code, ResponseBody.create(null, "")))
}
