/*
 * Timber checks isLoggable before log, so only INFO, WARN, ERROR and ASSERT reach log. Each such
 * line goes to the Crashlytics log, tagged App when it has no tag. A throwable is sent as an
 * exception only at ERROR or ASSERT, so a WARN line keeps its message but loses its throwable.
 */
package ru.cn.timbertree

import android.util.Log
import com.crashlytics.android.Crashlytics
import timber.log.Timber

/**
 * Keeps informational and worse log lines for crash reports, and reports errors that carry a
 * throwable as non-fatal; verbose and debug lines are left out.
 */
class CrashlyticsTree : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int) = priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Crashlytics.log(priority, tag ?: "App", message)
        if (t != null && priority >= Log.ERROR) Crashlytics.logException(t)
    }
}
