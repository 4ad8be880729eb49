// Stand-in for Yandex Mobile Ads' tracking Tracker (com.yandex.android:mobileads): no ad server
// takes the events, so each is logged.
package com.yandex.mobile.ads.video.tracking;

import android.content.Context;
import android.util.Log;

import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

public final class Tracker {
    public Tracker(Context context) {
    }

    public void trackCreativeEvent(Creative creative, String event) {
        Log.i("YandexTracker", event + " creative " + (creative != null ? creative.getId() : null));
    }

    public void trackAdEvent(VideoAd ad, String event) {
        Log.i("YandexTracker", event + " ad " + (ad != null ? ad.getAdTitle() : null));
    }
}
