// Stand-in for the Audience Network SDK's action kinds holder; only the nested type is used.
package com.facebook.ads.internal.util;

public class b {
    public static class a {
    }
}
