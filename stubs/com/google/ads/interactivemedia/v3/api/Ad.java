// Stand-in for Google IMA's Ad (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdSystem();

    String getAdId();

    String getTitle();
}
