// Stand-in for the Audience Network SDK's "load" event.
package com.facebook.ads.internal.event;

import java.util.Map;

public class m extends d {
    public m(String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "load", sessionTime, sessionId, data);
    }
}
