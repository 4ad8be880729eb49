/*
 * Creates interstitial adapters from a place's network list, and every type other than 2 gives
 * null.
 */
package ru.cn.ad.interstitial;

import android.content.Context;

import ru.cn.ad.interstitial.adapters.AdMobInterstitial;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * Interstitial adapters for a place's networks: AdMob (type 2) is the one interstitial network.
 */
public class DefaultInterstitialFactory implements AdAdapter.Factory {
    private final Context context;

    public DefaultInterstitialFactory(Context context) {
        this.context = context;
    }

    @Override
    public AdAdapter create(AdSystem adSystem) {
        // 2 is the same network type as MiddleRollVideoFactory.TYPE_ADMOB, written here as a
        // literal.
        if (adSystem.type == 2) {
            return new AdMobInterstitial(context, adSystem);
        }
        return null;
    }
}
