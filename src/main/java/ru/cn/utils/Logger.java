/*
 * Static logging helpers: i writes straight to Android's log under the given tag, and logException
 * routes the throwable through Timber.
 */
package ru.cn.utils;

import android.util.Log;

import timber.log.Timber;

public final class Logger {
    private Logger() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Hands the exception to Timber, so every planted tree (the crash reporter's among them) gets it.
     */
    public static void logException(Throwable e) {
        Timber.e(e);
    }
}
