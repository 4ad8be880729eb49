/*
 * Resolves a VOD id into a playable location and publishes it as LiveData. load queries the id's
 * location URI through RxLoader, observes on the main thread and passes the cursor to setVodInfo,
 * which publishes the first usable row or null. Errors are logged and also publish null. resetVod
 * publishes null directly, and purchaseNoAds forwards to the router.
 */
package ru.cn.tv.mobile.vod;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;
import ru.cn.tv.mobile.Routable;

public class VodPlaybackModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<VodContentInfo> vodInfo;
    private final Routable router;

    public VodPlaybackModel(RxLoader loader, Routable router) {
        vodInfo = new MutableLiveData<>();
        this.loader = loader;
        this.router = router;
    }

    /**
     * Rows whose type code maps to no VodContentProvider, or that lack a video_id, are skipped;
     * video_url may be null. For rows [unknown type, valid] the second row is published. If no row
     * is usable, null is published.
     */
    private void setVodInfo(Cursor vodInfoVal) {
        if (vodInfoVal == null) {
            vodInfo.setValue(null);
            return;
        }
        ArrayList<VodContentInfo> cis = new ArrayList<>();
        vodInfoVal.moveToFirst();
        while (!vodInfoVal.isAfterLast()) {
            int videoProviderCode = vodInfoVal.getInt(vodInfoVal.getColumnIndex("type"));
            VodContentProvider videoProvider = VodContentProvider.fromValue(videoProviderCode);
            String videoId = vodInfoVal.getString(vodInfoVal.getColumnIndex("video_id"));
            String videoUrl = vodInfoVal.getString(vodInfoVal.getColumnIndex("video_url"));
            if (videoProvider != null && videoId != null) {
                VodContentInfo ci = new VodContentInfo(videoProvider, videoId, videoUrl);
                cis.add(ci);
            }
            vodInfoVal.moveToNext();
        }
        if (cis.isEmpty()) {
            vodInfo.setValue(null);
        } else {
            vodInfo.setValue(cis.get(0));
        }
    }

    public void load(long vodId) {
        final Uri vodLocationUri = TvContentProviderContract.vodLocationUri(vodId);
        // The subscription is passed to bind, and results are delivered on the main thread because
        // setValue must run there.
        bind(loader.query(vodLocationUri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setVodInfo,
                        e -> {
                            String message = String.format("Failed to get vod (rubricId = %d) location", vodId);
                            Log.e(
                                    VodPlaybackModel.class.getSimpleName(),
                                    message,
                                    e
                            );
                            setVodInfo(null);
                        })
        );
    }

    /**
     * Observers receive null, which is the same value a failed load produces.
     */
    public void resetVod() {
        vodInfo.setValue(null);
    }

    public LiveData<VodContentInfo> vodInfo() {
        return vodInfo;
    }

    public void purchaseNoAds() {
        router.purchaseNoAds();
    }
}
