// Stand-in for the Google Cast framework 16 (CastContext): no receiver is ever found here, so there is no current session.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext sharedInstance;
    private final SessionManager sessionManager = new SessionManager();

    /**
     * Works from any thread here, unlike the real one, which is main-thread only.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
