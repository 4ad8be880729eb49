// Stand-in for the Google Cast framework 16 (SessionManager).
package com.google.android.gms.cast.framework;

public final class SessionManager {
    private CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }
}
