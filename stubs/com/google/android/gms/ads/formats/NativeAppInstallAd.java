// Stand-in for Google Mobile Ads (play-services-ads): a native app-install ad's assets.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Lacks the SDK's store, price and star-rating getters.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract void destroy();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
