// Stand-in for the Audience Network SDK's device info: the OS version.
package com.facebook.ads.internal.f;

import android.os.Build;

public class j {
    public static String f = Build.VERSION.RELEASE;
}
