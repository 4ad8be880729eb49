// Stand-in for Google IMA's ImaSdkFactory (com.google.ads.interactivemedia.v3:interactivemedia):
// makes the settings, loader, display container and request; no ad server answers the loader.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        // Whatever setAutoPlayAdBreaks receives is dropped here, while the IMA SDK's settings keep
        // the value for the loader.
        return autoPlay -> {
        };
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer() {
            // setPlayer and setAdContainer have empty bodies here, so the container holds neither,
            // unlike the IMA SDK's container.
            @Override
            public void setPlayer(VideoAdPlayer player) {
            }

            @Override
            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            // The tag URL and display container are dropped here, while the IMA SDK's request
            // carries both to the ad server.
            @Override
            public void setAdTagUrl(String url) {
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
            }
        };
    }

    /** A loader whose every request ends, on the main thread, in an "unknown ad response" error. */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader() {
            private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

            @Override
            public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                errorListeners.add(listener);
            }

            // The listener is not kept here, so onAdsManagerLoaded never fires, unlike the IMA
            // SDK, which calls it when ads load.
            @Override
            public void addAdsLoadedListener(AdsLoadedListener listener) {
            }

            @Override
            public void requestAds(AdsRequest request) {
                AdError error = new AdError(AdError.AdErrorCode.UNKNOWN_AD_RESPONSE, "No ad server");
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(() -> error);
                    }
                });
            }
        };
    }
}
