/*
 * Checks that Expiration runs its callback once after its delay and never after cancel. The
 * computation scheduler is replaced by a TestScheduler, so time moves only when the test advances
 * it.
 */
package ru.dorvolio.cache

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpirationTest {

    private val scheduler = TestScheduler()

    /**
     * Set in init so the handler is in place before Expiration schedules anything; reset()
     * restores the default schedulers after each test.
     */
    init {
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun firesOnceAfterTheTimeUnlessCancelled() {
        var fired = 0
        val expiration = Expiration(10, TimeUnit.SECONDS) { fired++ }

        expiration.start()
        scheduler.advanceTimeBy(9, TimeUnit.SECONDS)
        assertEquals(0, fired)
        // 9 s plus 2 s makes 11 s, past the 10 s delay, so the callback has run exactly once.
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(1, fired)

        expiration.start()
        expiration.cancel()
        scheduler.advanceTimeBy(1, TimeUnit.MINUTES)
        assertEquals(1, fired)
    }
}
