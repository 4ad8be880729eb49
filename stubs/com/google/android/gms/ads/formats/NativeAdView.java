// Stand-in for Google Mobile Ads (play-services-ads): the view a native ad is laid out in, knowing which child shows which asset.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View imageView;

    NativeAdView(Context context) {
        super(context);
    }

    /**
     * Only stores the ad; the real view also registers it to track impressions and clicks.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void destroy() {
        nativeAd = null;
    }
}
