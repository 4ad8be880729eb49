// Stand-in for the Audience Network SDK's "native_view" event.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class o extends d {
    public o(Context context, String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "native_view", sessionTime, sessionId, data);
    }
}
