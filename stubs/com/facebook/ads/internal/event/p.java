// Stand-in for the Audience Network SDK's crash report event.
package com.facebook.ads.internal.event;

import com.facebook.ads.internal.util.n;


public class p extends d {
    public p(double sessionTime, String sessionId, n crash) {
        super(null, "crash", sessionTime, sessionId, crash.a());
    }
}
