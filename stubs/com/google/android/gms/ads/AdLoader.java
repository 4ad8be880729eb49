// Stand-in for Google Mobile Ads (play-services-ads): the native ad loader with the listeners each ad format is delivered to.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        /**
         * The built loader has no loadAd, unlike the library's, so no listener set on this builder
         * is ever called.
         */
        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
