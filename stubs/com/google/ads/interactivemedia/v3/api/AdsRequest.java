// Stand-in for Google IMA's AdsRequest (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

public interface AdsRequest {
    void setAdTagUrl(String url);

    void setAdDisplayContainer(AdDisplayContainer container);
}
