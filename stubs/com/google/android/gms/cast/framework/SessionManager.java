// Stand-in for the Google Cast framework 16 (SessionManager): keeps its listeners; as no receiver
// is ever found here, no session starts and they are never called.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public final class SessionManager {
    private CastSession currentSession;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }
}
