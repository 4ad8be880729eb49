// Stand-in for the Google Cast framework 16 (CastSession): a connection to one receiver; the
// framework makes it when a receiver is chosen.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CastSession {
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private final List<Cast.Listener> castListeners = new ArrayList<>();

    public CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public boolean isConnected() {
        // Always true here; the real session reports its actual state, false once disconnected.
        return true;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        // Only stored; no receiver message ever reaches it here.
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        callbacks.remove(namespace);
    }

    public void addCastListener(Cast.Listener listener) {
        castListeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }
}
