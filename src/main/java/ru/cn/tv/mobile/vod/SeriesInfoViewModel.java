/*
 * Holds the chosen series and the episode cursor of its chosen season as LiveData for the VOD
 * screens. Control runs setSeries → setSeriesInfo → setCurrentSeasonNumber → loadCurrentSeason:
 * each step stores a value, and the last step reads both stored values to build the episodes
 * query. loadCurrentSeason needs a series and a season set first, and each call cancels the season
 * query before it.
 */
package ru.cn.tv.mobile.vod;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.util.Log;

import io.reactivex.disposables.Disposable;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.SeriesItemCursor;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The series the activity plays, shared by its fragments, with the episodes of its current
 * season. The first season is current when a series is set; a series without seasons lists all
 * its episodes (season 0). A failed episodes load gives null.
 */
public class SeriesInfoViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<SeriesInfo> seriesInfo = new MutableLiveData<>();
    private final MutableLiveData<Cursor> currentSeason = new MutableLiveData<>();
    private final MutableLiveData<Integer> currentSeasonNumber = new MutableLiveData<>();
    /**
     * The season query in flight, kept so the next loadCurrentSeason can cancel it.
     */
    private Disposable loading;

    public SeriesInfoViewModel(RxLoader loader) {
        this.loader = loader;
    }

    public LiveData<SeriesInfo> seriesInfo() {
        return seriesInfo;
    }

    public LiveData<Cursor> currentSeason() {
        return currentSeason;
    }

    public LiveData<Integer> currentSeasonNumber() {
        return currentSeasonNumber;
    }

    /**
     * Setting a series also picks its starting season, which starts the episodes load; e.g.
     * seasons {3, 4} start at 3, and null or {} start at 0. A null info leaves the old season
     * number and cursor in place.
     */
    public void setSeriesInfo(SeriesInfo info) {
        seriesInfo.setValue(info);
        if (info != null) {
            setCurrentSeasonNumber(info.seasons != null && info.seasons.length > 0 ? info.seasons[0] : 0);
        }
    }

    /** Loads the series by id; one the catalogue does not know gives null. */
    public void setSeries(long seriesId) {
        // take(1) stops after the first cursor, so setSeriesInfo, and with it the season reset,
        // runs at most once per call.
        bind(loader.query(TvContentProviderContract.seriesByIdUri(seriesId))
                .take(1)
                .subscribe(cursor -> setSeriesInfo(cursor.moveToFirst() ? SeriesItemCursor.toSeriesInfo(cursor) : null), e -> {
                    Log.e("SeriesInfoViewModel", "Failed to load series " + seriesId, e);
                    seriesInfo.setValue(null);
                }));
    }

    public void setCurrentSeasonNumber(Integer seasonNumber) {
        currentSeasonNumber.setValue(seasonNumber);
        loadCurrentSeason(false);
    }

    /** Does nothing until a series and its season are set. */
    public void loadCurrentSeason(boolean isGetNext) {
        SeriesInfo info = seriesInfo.getValue();
        Integer season = currentSeasonNumber.getValue();
        if (info == null || season == null) {
            return;
        }
        // Dispose the earlier query first so a slower, older season cannot overwrite the newer
        // season's cursor.
        if (loading != null) {
            loading.dispose();
        }
        // isGetNext adds the "more" argument to ask for the next page of the same season; info and
        // season are captured now, so the error log names what was asked for.
        loading = loader.query(TvContentProviderContract.episodesUri(info.seriesId, season), isGetNext ? "more" : null)
                .subscribe(currentSeason::setValue, e -> {
                    Log.e("SeriesInfoViewModel", "Failed to load season " + season + " of " + info.seriesId, e);
                    currentSeason.setValue(null);
                });
        // Bound like the series load, and also kept in loading so the next call can dispose it.
        bind(loading);
    }
}
