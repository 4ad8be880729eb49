/*
 * Holds process-wide ad state in static fields: the ad places fetched from a remote API, the last
 * consume time per place, and the adapter preloader. hasOpportunity and consumeOpportunity
 * together throttle each place by its request delay. setNeedsUpdate forces the next place-list
 * refresh and invalidates the preloader.
 */
package ru.cn.ad;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cn.ad.interstitial.DefaultInterstitialFactory;
import ru.cn.ad.preloader.AdPreLoader;
import ru.cn.api.ServiceLocator;
import ru.cn.domain.ads.AdPlaces;
import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdPlace;
import ru.dorvolio.moneyminer_api.data.replies.AdPlacesReply;
import ru.dorvolio.moneyminer_api.data.retrofit.MoneyMinerAPI;

public final class DorvolioAds {

    private static long updateTime = 0;  ///< last update time of the place list
    private static Map<String, Long> opportunityMap = new HashMap<>(); ///< last time ads show for place
    private static List<AdPlace> adPlaces; ///< preloaded ad places
    private static AdapterCache preloader = AdapterCache.NONE;

    /**
     * Refreshes the place list at most once per hour (3600000 ms). It blocks the calling thread
     * until the reply arrives, and the class lock lets only one refresh run at a time.
     */
    private static void updatePlaceList() {
        synchronized (DorvolioAds.class) {
            long currentTime = System.currentTimeMillis();
            // Computed before the fetch, so the preloader is invalidated only when an earlier
            // fetch succeeded and has expired, never on the first load.
            boolean needsInvalidate = updateTime > 0 && updateTime + 3600000 < currentTime;
            if (updateTime + 3600000 < currentTime) {
                String[] placeIds = AdPlaces.places();
                try {
                    MoneyMinerAPI api = ServiceLocator.moneyMiner();
                    // Without an API instance, updateTime is left unchanged, so the next call
                    // tries again.
                    if (api == null) {
                        return;
                    }
                    String places = TextUtils.join(",", placeIds);
                    AdPlacesReply placesReply = api.places(places)
                            .blockingGet();
                    adPlaces = placesReply.places;
                    updateTime = currentTime;

                    if (needsInvalidate) {
                        preloader.invalidate();
                    }
                } catch (Throwable t) {
                    // Any failure is printed and leaves updateTime unchanged, so the next call
                    // retries the fetch.
                    t.printStackTrace();
                }
            }
        }
    }

    public static void consumeOpportunity(String placeId) {
        opportunityMap.put(placeId, System.currentTimeMillis());
    }

    /**
     * A place never consumed, or missing from the stored list, always has an opportunity.
     * Otherwise requestDelay is counted in seconds: consumed at 1000000 ms with a delay of 60, the
     * result stays false until the clock passes 1060000.
     */
    public static boolean hasOpportunity(String placeId) {
        Long last = opportunityMap.get(placeId);

        if(last == null) {
            return true;
        }

        AdPlace place = getStoredPlace(placeId);

        return place == null || last + place.requestDelay * 1000 < System.currentTimeMillis();
    }

    public static void preload(Context context) {
        // Only the first call installs a preloader; once preloader is no longer NONE, later calls
        // return here.
        if (preloader != AdapterCache.NONE) {
            return;
        }

        AdPreLoader loader = new AdPreLoader(context.getApplicationContext());
        preloader = loader;

        // The interstitial is preloaded only on devices that are neither TV nor tablet.
        if (!Utils.isTV() && !Utils.isTablet(context)) {
            loader.preload("QDhB8u", new DefaultInterstitialFactory(context.getApplicationContext()));
        }
    }

    public static AdapterCache preloader() {
        return preloader;
    }

    public static AdPlace getPlace(String placeId) {
        return null;
    }

    static AdPlace getStoredPlace(String placeId) {
        if(adPlaces == null) {
            return null;
        }
        for (AdPlace place : adPlaces) {
            if(place.placeId.equals(placeId)) {
                return place;
            }
        }

        return null;
    }

    /**
     * Zeroing updateTime makes the next updatePlaceList fetch regardless of the hour window. That
     * fetch computes needsInvalidate as false, so the preloader is invalidated here instead.
     */
    public static void setNeedsUpdate() {
        updateTime = 0;
        preloader.invalidate();
    }

    public static String getDeviceId(Context context){
         return null;
    }

    /**
     * NONE does nothing and returns null from getAdapter. preloader starts as NONE, and preload
     * compares against it by identity to tell whether it already ran.
     */
    public interface AdapterCache {
        void invalidate();
        AdAdapter getAdapter(String placeId, List<Long> tags);
        void consume(AdAdapter ad);
        @SuppressWarnings("Convert2Lambda")
        AdapterCache NONE = new AdapterCache() {
            @Override
            public void invalidate() {

            }

            @Override
            public AdAdapter getAdapter(String placeId, List<Long> tags) {
                return null;
            }

            @Override
            public void consume(AdAdapter ad) {

            }
        };
    }
}
