// Stand-in for the Audience Network SDK's built-in icons.
package com.facebook.ads.internal.util;

public enum s {
    IC_AD_CHOICES,
    BROWSER_CLOSE,
    BROWSER_LAUNCH_CHROME,
    BROWSER_LAUNCH_NATIVE
}
