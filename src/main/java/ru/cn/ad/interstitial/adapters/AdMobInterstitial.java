/*
 * Wraps a Google Mobile Ads interstitial as an AdAdapter. The constructor reads the ad unit id
 * from the provider's banner_id parameter. onLoad creates the interstitial and attaches a listener
 * that relays load, failure, open, click and close callbacks to the shared listener and to
 * reportEvent or reportError. show acts only once the interstitial exists and reports itself
 * loaded. destroy dereferences the interstitial field directly, so onLoad must have run before
 * destroy is called.
 */
package ru.cn.ad.interstitial.adapters;

import android.content.Context;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ru.cn.ad.DorvolioAds;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.ads_core.AdReporter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class AdMobInterstitial extends AdAdapter {
    private final String bannerId;
    private InterstitialAd interstitial;

    public AdMobInterstitial(Context context, AdSystem provider) {
        super(context, provider);
        // The ad unit id comes from the provider's banner_id parameter and stays fixed for the
        // adapter's lifetime.
        bannerId = provider.getParamOrThrow("banner_id");
    }

    @Override
    protected void onLoad() {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(bannerId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdEnded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only internal-error and invalid-request codes are reported as loading errors, so
                // codes such as no-fill or network errors skip the report, but every failure still
                // reaches listener.onError.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                        reportError(AdReporter.Error.LOADING, "AdmobError", errorCode, null);
                    }
                }
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app after the user interacts with the ad is counted as the click
                // event.
                reportEvent(AdvEvent.ADV_EVENT_CLICK, null);
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the full-screen ad is reported as the start event, while closing it is
                // signalled to the listener as the end of the ad.
                reportEvent(AdvEvent.ADV_EVENT_START, null);
            }
        });
        AdRequest.Builder request = new AdRequest.Builder();
        String deviceId = DorvolioAds.getDeviceId(context);
        // When DorvolioAds yields a device id, that device is registered as a test device on the
        // request.
        if (deviceId != null) {
            String deviceId1 = DorvolioAds.getDeviceId(context);
            request.addTestDevice(deviceId1);
        }
        request.build();
        PinkiePie.DianePie();
    }

    @Override
    public void destroy() {
        // Detaching the listener keeps late callbacks from reaching this adapter, and clearing the
        // field turns any later show call into a no-op.
        interstitial.setAdListener(null); // TODO: Does interstitial has destroying protocol?
        interstitial = null;
    }

    @Override
    public void show() {
        // Both checks are needed: show can be called before onLoad, after destroy, or while the ad
        // is still loading.
        if (interstitial != null && interstitial.isLoaded()) {
            PinkiePie.DianePie();
        }
    }
}
