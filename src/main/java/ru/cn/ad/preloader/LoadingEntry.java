/*
 * Pairs a preloading AdapterLoader with the adapter it last loaded and the time that adapter was
 * stored.
 */
package ru.cn.ad.preloader;

import ru.cn.ad.AdapterLoader;
import ru.dorvolio.ads_core.AdAdapter;

/**
 * One preloading loader with the adapter it last loaded; a loaded ad is kept for an hour, and a
 * failed load is retried after a minute.
 */
final class LoadingEntry {
    private static final long LIFETIME_MS = 3600000;

    final AdapterLoader loader;
    final long reloadIntervalMs = 60000;

    private AdAdapter adapter;
    private long loadedAt;

    LoadingEntry(AdapterLoader loader) {
        this.loader = loader;
    }

    AdAdapter adapter() {
        return adapter;
    }

    void setAdapter(AdAdapter adapter) {
        this.adapter = adapter;
        // Every call restamps the time, even a call with null.
        loadedAt = System.currentTimeMillis();
    }

    /**
     * An empty entry never expires. One stored at time t expires once the clock passes t plus
     * 3600000 ms.
     */
    boolean expired() {
        return adapter != null && loadedAt + LIFETIME_MS < System.currentTimeMillis();
    }
}
