/*
 * Checks Retry.forSingle against a Single that fails a given number of times, counting every
 * subscription in an AtomicInteger. It covers retrying up to the limit, giving up after it, and
 * throwing at once an error that the filter rejects.
 */
package ru.dorvolio.errorhandling

import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import ru.dorvolio.errorhandling.rxaction.Retry

class RetryTest {

    /**
     * Each subscription bumps attempts. The first `times` calls throw error() and later ones emit
     * "answer"; for example, times 3 fails calls 1 to 3 and succeeds on call 4.
     */
    private fun failing(times: Int, attempts: AtomicInteger, error: () -> Exception = { IOException("down") }) =
        Single.fromCallable {
            if (attempts.incrementAndGet() <= times) throw error()
            "answer"
        }

    @Test
    fun errorsAreRetriedUpToTheCountThenThrown() {
        val attempts = AtomicInteger()
        // Three retries after the first try make four attempts in all, which is why three failures
        // still end in "answer".
        val retry = Retry(3, 1, TimeUnit.MILLISECONDS, CodeRef(0))
        assertEquals("answer", failing(3, attempts).compose(retry.forSingle()).blockingGet())
        assertEquals(4, attempts.get())

        attempts.set(0)
        try {
            // Four failures use up all three retries. blockingGet wraps the checked IOException in
            // a RuntimeException, so the cause is checked.
            failing(4, attempts).compose(retry.forSingle()).blockingGet()
            fail()
        } catch (e: RuntimeException) {
            assertEquals(IOException::class.java, e.cause!!.javaClass)
        }
        assertEquals(4, attempts.get())
    }

    @Test
    fun anErrorTheFilterRejectsIsThrownAtOnce() {
        val attempts = AtomicInteger()
        // The filter lets only IOException be retried. The IllegalStateException ends the call
        // after one attempt, and because it is unchecked, blockingGet rethrows it unwrapped.
        val retry = Retry(3, 1, TimeUnit.MILLISECONDS, CodeRef(0)) { it is IOException }
        try {
            failing(1, attempts) { IllegalStateException("bad") }.compose(retry.forSingle()).blockingGet()
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("bad", e.message)
        }
        assertEquals(1, attempts.get())
    }
}
