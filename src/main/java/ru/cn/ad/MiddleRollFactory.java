/*
 * Maps a place's ad network to a native adapter. PreRollFactory asks this factory first and turns
 * to its video factory when the result is null.
 */
package ru.cn.ad;

import android.content.Context;

import ru.cn.ad.natives.adapters.AdmobNativeAdapter;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * Native adapters for a mid-roll banner place: AdMob (type 2) is the native network.
 */
public class MiddleRollFactory implements AdAdapter.Factory {
    private final Context context;

    public MiddleRollFactory(Context context, boolean isTV) {
        this.context = context;
    }

    @Override
    public AdAdapter create(AdSystem adSystem) {
        if (adSystem.type == MiddleRollVideoFactory.TYPE_ADMOB) {
            return new AdmobNativeAdapter(context, adSystem);
        }
        // Every network type other than 2 gives null here, and PreRollFactory then asks the video
        // factory for that network.
        return null;
    }
}
