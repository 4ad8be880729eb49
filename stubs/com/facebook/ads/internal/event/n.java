// Stand-in for the Audience Network SDK's "action" event.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class n extends d {
    public n(Context context, String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "action", sessionTime, sessionId, data);
    }
}
