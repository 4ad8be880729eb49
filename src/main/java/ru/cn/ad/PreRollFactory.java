/*
 * Combines the native and video factories so one pre-roll place can mix both kinds of network.
 */
package ru.cn.ad;

import android.content.Context;

import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * Pre-roll adapters: an AdMob network gives a native ad, the others a video ad.
 */
public class PreRollFactory implements AdAdapter.Factory {
    private final MiddleRollFactory nativeFactory;
    private final MiddleRollVideoFactory videoFactory;

    public PreRollFactory(Context context, boolean isTV) {
        nativeFactory = new MiddleRollFactory(context, isTV);
        videoFactory = new MiddleRollVideoFactory(context, isTV);
    }

    @Override
    public AdAdapter create(AdSystem adSystem) {
        // The native factory is asked first and gives an adapter only for type 2. Every other type
        // falls through to the video factory, and null from both means no adapter.
        AdAdapter adapter = nativeFactory.create(adSystem);
        return adapter != null ? adapter : videoFactory.create(adSystem);
    }
}
