package ru.cn.timbertree

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class CrashlyticsTreeTest {

    @After
    fun tearDown() = Timber.uprootAll()

    @Test
    fun keepsInfoAndWorseAndReportsErrorsWithTheirThrowable() {
        Timber.plant(CrashlyticsTree())
        val failure = IllegalStateException("boom")
        Timber.tag("T").d("debug line")
        Timber.tag("T").i("started")
        Timber.tag("T").w(failure, "slow")
        Timber.tag("T").e(failure, "failed")

        val reported = ShadowLog.getLogsForTag("Crashlytics")
        assertEquals(listOf(Log.INFO, Log.WARN, Log.ERROR, Log.ERROR), reported.map { it.type })
        assertEquals("T: started", reported[0].msg)
        assertEquals(listOf(null, null, null, failure), reported.map { it.throwable })
    }
}
