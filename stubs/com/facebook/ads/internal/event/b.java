// Stand-in for the Audience Network SDK's "impression" event.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class b extends d {
    public b(Context context, String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "impression", sessionTime, sessionId, data);
    }
}
