// Stand-in for the Audience Network SDK's "click" event.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class k extends d {
    public k(Context context, String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "click", sessionTime, sessionId, data);
    }
}
