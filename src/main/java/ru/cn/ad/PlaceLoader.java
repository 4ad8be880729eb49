/*
 * Loads the ad adapters for one place in two stages. An AsyncTask fetches the AdPlace in the
 * background, then on the main thread an AdapterLoader is built for the place's networks and
 * started. Both listeners are handed to each new AdapterLoader, so they should be set before load
 * is called. Each load first cancels any earlier fetch and loader through stop.
 */
package ru.cn.ad;

import android.os.AsyncTask;

import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdPlace;

public final class PlaceLoader {
    private final String placeId;
    private final AdAdapter.Factory factory;

    private AsyncTask task;
    private AdapterLoader loader;
    private AdapterLoader.LoadStepListener loadStepListener;
    private AdapterLoader.Listener listener;
    private boolean isLoading;

    public PlaceLoader(String placeId, AdAdapter.Factory factory) {
        this.placeId = placeId;
        this.factory = factory;
    }

    private void loadAdapters(AdPlace adPlace) {
        loader = new AdapterLoader(placeId, adPlace.networks, factory);
        loader.setListener(listener);
        loader.setLoadStepListener(loadStepListener);
        loader.load();
    }

    public void load() {
        stop();
        task = new AsyncTask<Void, Void, AdPlace>() {
            @Override
            protected AdPlace doInBackground(Void... voids) {
                String id = placeId;
                return DorvolioAds.getPlace(id);
            }

            @Override
            protected void onPostExecute(AdPlace adPlace) {
                // A cancelled fetch, for example one replaced by a newer load, delivers no result.
                if (this.isCancelled())
                    return;

                // A missing place or a missing network list is reported as a load error, and no
                // adapter loader is created.
                if (adPlace == null || adPlace.networks == null) {
                    isLoading = false;

                    if (listener != null)
                        listener.onError();

                    return;
                }

                loadAdapters(adPlace);
                isLoading = false;
            }
        }.execute();
    }

    public void setListener(AdapterLoader.Listener listener) {
        this.listener = listener;
    }

    public void setLoadStepListener(AdapterLoader.LoadStepListener loadStepListener) {
        this.loadStepListener = loadStepListener;
    }

    /**
     * Cancels the background fetch and stops any adapter loader already running, so neither stage
     * can report after a new load starts.
     */
    public void stop() {
        if (task != null)
            task.cancel(true);

        if (loader != null)
            loader.stop();
    }
}
