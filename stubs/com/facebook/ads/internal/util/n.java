// Stand-in for the Audience Network SDK's crash data: the stack and the device's OS version.
package com.facebook.ads.internal.util;

import java.util.HashMap;
import java.util.Map;

public class n {
    private final String stack;
    private final String os;

    public n(String stack, String os) {
        this.stack = stack;
        this.os = os;
    }

    public Map<String, String> a() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("stacktrace", stack);
        data.put("os_version", os);
        return data;
    }
}
