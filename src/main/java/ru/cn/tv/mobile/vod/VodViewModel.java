/*
 * Loads a rubric's movie or series cursor from the content provider into vods. setRubric must be
 * called before load, which builds the URI from the stored rubric and type; each load cancels the
 * previous one and delivers its cursor on the main thread.
 */
package ru.cn.tv.mobile.vod;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * A rubric's movies or series. The provider keeps the pages loaded so far: a "more" query gives
 * the list with the next page added. A failed load gives null.
 */
public class VodViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<Cursor> vods = new MutableLiveData<>();
    private long rubricId;
    /**
     * Until setRubric runs this is null, and load then takes the series branch with rubric id 0.
     */
    private VodType vodType;
    private Disposable loading;

    public VodViewModel(RxLoader loader) {
        this.loader = loader;
    }

    public void setRubric(long rubricId, VodType vodType) {
        this.rubricId = rubricId;
        this.vodType = vodType;
    }

    public void load(boolean isGetNext) {
        Uri uri = vodType == VodType.MOVIES
                ? TvContentProviderContract.moviesUri(rubricId)
                : TvContentProviderContract.seriesUri(rubricId);
        // Cancelling the earlier query keeps a stale first page from replacing a newer "more"
        // result.
        if (loading != null) {
            loading.dispose();
        }
        // observeOn puts setValue on the main thread, which MutableLiveData.setValue requires.
        loading = loader.query(uri, isGetNext ? "more" : null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vods::setValue, e -> {
                    Log.e("VodViewModel", "Failed to load " + uri, e);
                    vods.setValue(null);
                });
        bind(loading);
    }

    public LiveData<Cursor> vods() {
        return vods;
    }
}
