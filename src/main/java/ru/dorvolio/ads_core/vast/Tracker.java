/*
 * Callbacks for reporting ad clicks, errors by code, named events and impressions.
 */
package ru.dorvolio.ads_core.vast;

public interface Tracker {
    void trackClick();

    void trackError(int code);

    void trackEvent(String event);

    void trackImpression();
}
