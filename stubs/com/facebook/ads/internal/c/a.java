// Stand-in for the Audience Network SDK's cache-download listener.
package com.facebook.ads.internal.c;

public interface a {
    void a();
}
