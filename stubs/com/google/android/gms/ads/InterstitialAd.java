// Stand-in for Google Mobile Ads (play-services-ads): a full-screen ad; it counts as loaded only once an ad has arrived, and none arrives here.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always false here, as nothing sets loaded; the real one turns true once an ad loads.
     */
    public boolean isLoaded() {
        return loaded;
    }
}
