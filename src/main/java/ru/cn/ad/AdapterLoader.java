/*
 * Walks a place's ordered list of ad networks until one yields a loaded adapter. For each network
 * it builds an adapter through the factory; on a cache hit it completes at once, otherwise it
 * loads the adapter with a 15-second timeout. A failure or timeout moves on to the next network,
 * and running out of networks ends with onError. The single LoadObserver, the timeout runnables
 * posted on the main looper and the public methods share networkIndex, currentAdapter and
 * isLoading.
 */
package ru.cn.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import ru.cn.domain.statistics.dorvolio.ErrorCode;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class AdapterLoader {
    public final String placeId;
    private final List<AdSystem> networks;
    private final AdAdapter.Factory factory;

    private Handler timeoutHandler;
    private Listener listener;
    private LoadStepListener loadStepListener;
    private AdAdapter currentAdapter;
    private Cache loaderCache;
    private AdAdapter.Listener loadObserver;

    /**
     * Index into networks of the network being tried. load resets it to 0; it advances on an
     * adapter error or a failed creation.
     */
    private int networkIndex;
    private boolean isLoading;

    public AdapterLoader(String placeId, List<AdSystem> networks, AdAdapter.Factory factory) {
        this.placeId = placeId;
        this.networks = networks;
        this.factory = factory;
        timeoutHandler = new Handler(Looper.getMainLooper());
        loadObserver = new LoadObserver();
    }

    /**
     * Pending timeouts are cleared first, so a late timeout cannot push loading on to the next
     * network after a success.
     */
    private void completeLoading(AdAdapter adapter) {
        timeoutHandler.removeCallbacksAndMessages(null);
        isLoading = false;

        if(listener != null) {
            listener.onLoaded(adapter);
        }
        if (loadStepListener != null) {
            loadStepListener.onLoadEnded();
        }
    }

    private AdAdapter createAdapter(AdSystem network) {
        try {
            return factory.create(network);
        } catch (Exception e) {
            String additionalInfo = "network_id=" + network.id + ";place_id=" + placeId;
            DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, "MoneyMinerErrorDomain", 102, additionalInfo);
        }

        return null;
    }

    /**
     * Each timeout runnable holds the adapter it was posted for. If another adapter, or none, is
     * now current, the stale timeout is logged and ignored instead of failing the current load.
     */
    private void interruptLoading(AdAdapter adapter) {
        if(currentAdapter != adapter) {
            Log.e("AdLoader", "Timeout handler not stopped");
            return;
        }
        // A timeout is handled exactly like an error reported by the adapter.
        loadObserver.onError();
    }

    private void loadAdapter(AdAdapter adapter) {
        currentAdapter = adapter;
        currentAdapter.setReporter(new AdEventReporter(placeId));
        currentAdapter.setListener(loadObserver);
        currentAdapter.load();
        // An adapter that neither loads nor fails within 15000 ms (15 seconds) triggers
        // interruptLoading.
        timeoutHandler.postDelayed(
                () -> interruptLoading(adapter), 15000L
        );

        if (loadStepListener != null) {
            loadStepListener.onLoadStarted(adapter.adSystem);
        }
    }

    private void traverseAdapters() {
        // Any timeout still pending for the previous adapter is cancelled before the next one is
        // chosen.
        timeoutHandler.removeCallbacksAndMessages(null);
        AdAdapter nextAdapter = null;
        AdSystem network = null;
        // Example: with networks [A, B, C] and A's factory call throwing, the index moves to 1 and
        // B's adapter is used. If all three throw, the index reaches 3 and the loop ends with no
        // adapter.
        while (networkIndex < networks.size()) {
            network = networks.get(networkIndex);
            nextAdapter = createAdapter(network);
            if (nextAdapter != null) {
                break;
            }
            ++networkIndex;
        }
        if (nextAdapter == null) {
            isLoading = false;
            if (listener != null) {
                listener.onError();
            }
            if (loadStepListener != null) {
                loadStepListener.onLoadEnded();
            }

            return;
        }
        // The cache is checked after a fresh adapter has been built for the same network. On a
        // hit, loading completes at once with the cached adapter and the fresh one is never
        // loaded.
        AdAdapter cached = loaderCache != null ?
                loaderCache.cachedAdapter(network) : null;
        if(cached != null) {
            if (loadStepListener != null) {
                loadStepListener.onLoadStarted(network);
            }
            completeLoading(cached);
        } else {
            loadAdapter(nextAdapter);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Ignored while a load is running. Otherwise it restarts from the first network and detaches
     * any adapter left from an earlier run.
     */
    public void load() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        networkIndex = 0;

        if (currentAdapter != null) {
            currentAdapter.setListener(null);
            currentAdapter = null;
        }

        traverseAdapters();
    }

    public void setListener(Listener callback) {
        this.listener = callback;
    }

    public void setLoadStepListener(LoadStepListener callback) {
        this.loadStepListener = callback;
    }

    public void setLoaderCache(Cache cache) {
        this.loaderCache = cache;
    }

    /**
     * Only detaches the current adapter. Pending timeouts stay posted; when they fire,
     * interruptLoading finds no matching adapter and returns.
     */
    public void stop() {
        if(currentAdapter != null) {
            currentAdapter.setListener(null);
            currentAdapter = null;
            isLoading = false;
        }
    }

    public interface Cache {
        AdAdapter cachedAdapter(AdSystem network);
    }

    public interface Listener {
        void onLoaded(AdAdapter ad);
        void onError();
    }

    public interface LoadStepListener {
        void onLoadStarted(AdSystem loaded);
        void onLoadEnded();
    }

    private final class LoadObserver implements AdAdapter.Listener {

        @Override
        public void onAdLoaded() {
            // The adapter is detached from reporter and listener before the success callback, so
            // later events from it no longer reach this loader.
            AdAdapter adapter = currentAdapter;
            currentAdapter.setReporter(null);
            currentAdapter.setListener(null);
            currentAdapter = null;

            completeLoading(adapter);
        }

        @Override
        public void onAdStarted() { }

        @Override
        public void onAdEnded() { }

        @Override
        public void onAdPurchaseNoAds() { }

        /**
         * Detaches the failed adapter and moves on to the next network; traverseAdapters reports
         * onError once the list is exhausted.
         */
        @Override
        public void onError() {
            currentAdapter.setListener(null);
            currentAdapter = null;
            ++networkIndex;

            traverseAdapters();
        }

    }
}
