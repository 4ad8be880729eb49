// Stand-in for Google IMA's AdErrorEvent (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
