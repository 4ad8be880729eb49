// Stand-in for the Audience Network SDK's event that carries a callback; it has no data.
package com.facebook.ads.internal.event;

import com.facebook.ads.internal.util.l;

public class a extends d {
    private final l listener;

    public a(String token, double sessionTime, String sessionId, l listener) {
        super(token, "callback", sessionTime, sessionId, null);
        this.listener = listener;
    }
}
