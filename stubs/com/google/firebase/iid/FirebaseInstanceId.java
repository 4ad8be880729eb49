// Stand-in for Firebase's instance id: no messaging server is reachable here, so no token is issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The push token, or null while none has been issued. */
    public String getToken() {
        // Always null here, unlike the real one.
        return null;
    }
}
