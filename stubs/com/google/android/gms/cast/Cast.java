// Stand-in for the Google Cast framework 16 (Cast): the message callback and the connection listener types.
package com.google.android.gms.cast;

public final class Cast {
    public interface MessageReceivedCallback {
    }

    /** Told of the receiver application's end; statusCode 0 is a normal stop. */
    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }
}
