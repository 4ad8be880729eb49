/*
 * Lets callers reach the Cast framework where it can't start: any RuntimeException from
 * getSharedInstance is logged as a warning and turned into null, so every caller must check for
 * null.
 */
package ru.dorvolio.player.chromecast;

import android.app.Activity;

import com.google.android.gms.cast.framework.CastContext;

import timber.log.Timber;

/**
 * The shared CastContext, or null where the Cast framework cannot start (no Play Services).
 */
public final class SafeCastContext {
    public static CastContext getSharedContext(Activity activity) {
        try {
            return CastContext.getSharedInstance(activity);
        } catch (RuntimeException e) {
            Timber.w(e, "Cast is unavailable");
            return null;
        }
    }
}
