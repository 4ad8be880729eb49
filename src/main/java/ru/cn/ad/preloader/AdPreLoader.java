/*
 * Preloads ad adapters for registered places, so that an adapter can be handed out at once when
 * one is asked for. preload stores a factory and fetches the place on a serial background
 * executor. The result is posted to a main-looper handler, which groups the place's networks by
 * predicate and makes one AdapterLoader per group. Loaders run one at a time through loadingQueue:
 * the head loads, and when it finishes it is removed and the next one starts. A failed loader is
 * queued again after its entry's reload interval. Each loaded adapter is kept in loadedAdapters
 * for lookup by equivalent network and in its LoadingEntry, where getAdapter chooses among them by
 * price. Activity lifecycle callbacks pause loading when no activity is resumed and restart
 * missing or expired adapters when one resumes.
 */
package ru.cn.ad.preloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cn.ad.AdapterLoader;
import ru.cn.ad.DorvolioAds;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdPlace;
import ru.dorvolio.moneyminer_api.data.replies.AdPredicate;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class AdPreLoader implements DorvolioAds.AdapterCache, AdapterLoader.Cache {

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // This counts resumed activities, and the session counts as active while it is above zero.
        private int activeCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only crossings of zero change the session. The first resume (0→1) starts loading, a
            // second resume (1→2) does nothing, and pausing back to 0 stops loading.
            boolean oldValue = activeCount > 0;
            activeCount++;

            if (activeCount > 0 && !oldValue) {
                sessionActive(true);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            boolean oldValue = activeCount > 0;
            activeCount--;

            if (activeCount <= 0 && oldValue) {
                sessionActive(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private final Handler handler;

    /**
     * This maps each preloaded place id to its factory. Its keys are the places that invalidate
     * fetches again.
     */
    private final Map<String, AdAdapter.Factory> precacheData;

    /**
     * Each created loader is kept here with its latest adapter and stays until invalidate clears
     * the list.
     */
    private final List<LoadingEntry> loaders;
    /**
     * This is the order in which loaders run. Only the head is started, so at most one queued
     * loader is loading at a time.
     */
    private final List<AdapterLoader> loadingQueue;

    /**
     * These are place ids whose fetch threw. getAdapter fetches them again when it finds no
     * adapter.
     */
    private final List<String> failedPlaces;
    private final List<AdAdapter> loadedAdapters;

    public AdPreLoader(Context context) {
        handler = new Handler(Looper.getMainLooper());
        precacheData = new HashMap<>();
        loaders = new ArrayList<>();
        loadingQueue = new ArrayList<>();
        failedPlaces = new ArrayList<>();
        loadedAdapters = new ArrayList<>();

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * The finished loader is removed wherever it sits in the queue, and the new head is started.
     * An empty queue simply stops.
     */
    private void completeLoading(AdapterLoader loader) {
        loadingQueue.remove(loader);
        if (loadingQueue.isEmpty()) {
            return;
        }

        loadingQueue.get(0).load();
    }

    /**
     * The loader is appended without duplicates, and the head is started only when it is idle. A
     * call made while another loader is running therefore just waits its turn.
     */
    private void continueLoading(AdapterLoader loader) {
        if (!loadingQueue.contains(loader)) {
            loadingQueue.add(loader);
        }

        AdapterLoader first = loadingQueue.get(0);
        if (!first.isLoading()) {
            first.load();
        }
    }

    /**
     * Params match when they are the same reference, which covers both being null, or when they
     * are equal by equals().
     */
    private boolean equivalentNetworks(AdSystem first, AdSystem second) {
        return first.id == second.id
                && first.type == second.type
                && first.bannerType == second.bannerType
                && (first.params == second.params || (first.params != null && first.params.equals(second.params)));
    }

    private void loadAdapters(AdPlace adPlace) {
        List<AdapterLoader> loaders = uniqueLoaders(adPlace);

        for (AdapterLoader loader : loaders) {
            LoadingEntry entry = new LoadingEntry(loader);
            // The preloader registers itself as the loader's cache.
            loader.setLoaderCache(this);
            this.loaders.add(entry);

            loader.setListener(new AdapterLoader.Listener() {
                @Override
                public void onLoaded(AdAdapter adapter) {
                    if (!loadedAdapters.contains(adapter)) {
                        loadedAdapters.add(adapter);
                    }

                    entry.setAdapter(adapter);
                    completeLoading(loader);
                }

                @Override
                public void onError() {
                    completeLoading(loader);
                    // The failed loader leaves the queue at once so the next one can run, and
                    // returns after reloadIntervalMs. Ending the session clears the handler, which
                    // drops this retry.
                    handler.postDelayed(() -> continueLoading(loader), entry.reloadIntervalMs);
                }
            });

            continueLoading(loader);
        }
    }

    private void loadPlace(String placeId) {
        // SERIAL_EXECUTOR runs fetches one after another off the main thread. Only the posted
        // result touches the shared lists.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            AdPlace loaded;

            try {
                // Any exception is treated as a failed fetch and marks the place for a later
                // retry.
                loaded = DorvolioAds.getPlace(placeId);
            } catch (Exception e) {
                loaded = null;
                Log.w("AdPreLoader", "failed load place " + placeId);
            }

            AdPlace adPlace = loaded;
            handler.post(() -> {
                if (adPlace == null) {
                    if (!failedPlaces.contains(placeId)) {
                        failedPlaces.add(placeId);
                    }
                    return;
                }

                // The method returns before failedPlaces is changed, so a place marked as failed
                // earlier stays marked.
                if (adPlace.networks == null) {
                    return;
                }

                failedPlaces.remove(placeId);
                loadAdapters(adPlace);
            });
        });
    }

    private void sessionActive(boolean active) {
        if (!active) {
            // Clearing the handler cancels pending retries and also any fetch result already
            // posted but not yet run. The loaders list is kept so a resume can restart its
            // entries.
            handler.removeCallbacksAndMessages(null);
            loadingQueue.clear();
            return;
        }

        for (LoadingEntry loader : loaders) {
            // Only entries with no adapter or an expired one are queued again.
            if (loader.adapter() == null || loader.expired()) {
                continueLoading(loader.loader);
            }
        }
    }

    /**
     * Networks with equal predicates share one loader, and a null predicate counts as a new
     * AdPredicate(). Groups keep the order in which each predicate first appears. Example: A(p1),
     * B(null), C(p1) gives the groups [A, C] and [B].
     */
    private List<AdapterLoader> uniqueLoaders(AdPlace adPlace) {
        List<AdPredicate> predicates = new ArrayList<>();
        List<List<AdSystem>> networks = new ArrayList<>();

        for (AdSystem adSystem : adPlace.networks) {
            AdPredicate value = adSystem.predicate == null ? new AdPredicate() : adSystem.predicate;

            if (!predicates.contains(value)) {
                predicates.add(value);
                networks.add(new ArrayList<>());
            }

            int index = predicates.indexOf(value);
            if (index != -1) {
                networks.get(index).add(adSystem);
            }
        }

        List<AdapterLoader> loaders = new ArrayList<>();

        for (List<AdSystem> systems : networks) {
            // Every loader of a place gets the factory stored for that place id.
            AdAdapter.Factory precacheFactory = precacheData.get(adPlace.placeId);
            AdapterLoader loader = new AdapterLoader(adPlace.placeId, systems, precacheFactory);
            loaders.add(loader);
        }

        return loaders;
    }

    @Override
    public AdAdapter cachedAdapter(AdSystem adSystem) {

        // The first equivalent adapter in load order is returned, and null if none matches.
        for (AdAdapter adapter : loadedAdapters) {
            if (equivalentNetworks(adapter.adSystem, adSystem)) {
                return adapter;
            }
        }

        return null;
    }

    @Override
    public void consume(AdAdapter adapter) {
        // Consuming an adapter clears it from the cache and from its entry and queues that loader
        // again, so a replacement starts loading.
        loadedAdapters.remove(adapter);

        for (LoadingEntry loaderEntry : loaders) {
            if (loaderEntry.adapter() == adapter) {
                loaderEntry.setAdapter(null);
                continueLoading(loaderEntry.loader);
            }
        }
    }

    @Override
    public AdAdapter getAdapter(String placeId, List<Long> tags) {
        AdAdapter best = null;

        for (LoadingEntry entry : loaders) {
            if (!placeId.equals(entry.loader.placeId)) {
                continue;
            }

            AdAdapter adapter = entry.adapter();
            // The eligible adapter with the highest price wins, and a tie keeps the one found
            // first. For example, prices 3, 5, 5 return the first adapter priced 5.
            if (adapter != null && adapter.eligble(tags) && (best == null || best.adSystem.price < adapter.adSystem.price)) {
                best = adapter;
            }
        }

        // With nothing to return for a failed place, a new fetch starts, and this call still
        // returns null.
        if (best == null && failedPlaces.contains(placeId)) {
            loadPlace(placeId);
        }

        return best;
    }

    @Override
    public void invalidate() {
        // Invalidating drops all entries, queued loads and pending posts, then fetches every
        // preloaded place again. loadedAdapters and failedPlaces are not cleared.
        loaders.clear();
        loadingQueue.clear();
        handler.removeCallbacksAndMessages(null);

        for (String placeId : precacheData.keySet()) {
            loadPlace(placeId);
        }
    }

    /**
     * Calling this again for the same place replaces its factory. Each successful fetch adds new
     * loader entries next to any the place already has.
     */
    public void preload(String placeId, AdAdapter.Factory factory) {
        precacheData.put(placeId, factory);
        loadPlace(placeId);
    }
}
