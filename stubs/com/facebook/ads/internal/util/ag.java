// Stand-in for the Audience Network SDK's stack-trace helper.
package com.facebook.ads.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ag {
    public static String a(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
