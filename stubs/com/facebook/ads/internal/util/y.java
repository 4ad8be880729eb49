// Stand-in for the Audience Network SDK's HTTP client factory.
package com.facebook.ads.internal.util;

import android.content.Context;

public class y {
    public static com.facebook.ads.internal.i.a.a b(Context context) {
        return new com.facebook.ads.internal.i.a.a();
    }
}
