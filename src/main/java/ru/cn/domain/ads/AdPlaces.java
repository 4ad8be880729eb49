/*
 * Names the ad places: places() lists them all for the ad library, and the getters pick the
 * pre-roll place for a playback.
 */
package ru.cn.domain.ads;

import android.content.Context;

import ru.cn.utils.Utils;

/**
 * The ad places the app asks MoneyMiner for. Pre-rolls have a place per device kind (TV or not) and
 * per content kind (live or archive), and one for video on demand.
 */
public final class AdPlaces {
    private static final String PREROLL_LIVE_TV = "tvLivePre";
    private static final String PREROLL_ARCHIVE_TV = "tvArchPre";
    private static final String PREROLL_LIVE = "livePre";
    private static final String PREROLL_ARCHIVE = "archPre";
    private static final String PREROLL_VOD = "vodPre";

    /** Every place: pre-rolls, the channel-groups banner, the interstitial, the mid-roll banners and videos. */
    public static String[] places() {
        // A new array on each call, so a caller may change it without affecting others; the five
        // pre-rolls come first.
        return new String[]{PREROLL_LIVE_TV, PREROLL_ARCHIVE_TV, PREROLL_LIVE, PREROLL_ARCHIVE, PREROLL_VOD,
                "Vq0Ps6K9", "QDhB8u", "0sCyVJeb", "PIbEnlAp", "tuDKYRn7", "My3LG8r4"};
    }

    /**
     * The context is not used; the device kind comes from Utils.isTV(), so a TV archive pre-roll
     * gives "tvArchPre" and a phone live one "livePre".
     */
    public static String getPreRollPlaceId(Context context, boolean live) {
        if (Utils.isTV()) {
            return live ? PREROLL_LIVE_TV : PREROLL_ARCHIVE_TV;
        }
        return live ? PREROLL_LIVE : PREROLL_ARCHIVE;
    }

    public static String getVodPrerollPlaceId() {
        return PREROLL_VOD;
    }
}
