// Stand-in for Google IMA's ImaSdkSettings (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

public interface ImaSdkSettings {
    void setAutoPlayAdBreaks(boolean autoPlay);
}
