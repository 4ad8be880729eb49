// Stand-in for Google IMA's AdEvent (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    /**
     * Only some of the SDK's event types; it also has others, such as PAUSED.
     */
    enum AdEventType {
        LOADED, ALL_ADS_COMPLETED, CLICKED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, SKIPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
