/*
 * Runs searches through the use case and publishes the result cursor on searchResult; the play and
 * purchase methods turn taps on results into router calls. Each new query replaces the previous
 * one, and observers receive a cursor both when a search succeeds and when it fails.
 */
package ru.cn.tv.mobile.search;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import ru.cn.api.provider.cursor.SearchContentCursor;
import ru.cn.domain.search.mobile.SearchUseCase;
import ru.cn.mvvm.view.RxViewModel;
import ru.cn.tv.mobile.Routable;
import ru.cn.tv.mobile.vod.MovieInfo;
import ru.cn.tv.mobile.vod.SeriesInfo;

/**
 * Search results for the latest query in a rubric; a failed search gives no rows. Tapped rows go to
 * the router.
 */
class SearchViewModel extends RxViewModel {
    /** As many results as one search rubric request answers. */
    private static final int LIMIT = 100;

    private final SearchUseCase searchUseCase;
    private final Routable router;
    private final MutableLiveData<Cursor> searchResult = new MutableLiveData<>();

    SearchViewModel(SearchUseCase searchUseCase, Routable router) {
        this.searchUseCase = searchUseCase;
        this.router = router;
    }

    LiveData<Cursor> searchResult() {
        return searchResult;
    }

    void setSearchQuery(String query, long rubricId, int context) {
        // Disposes the earlier search, so its late answer cannot replace the newer result.
        unbindAll();
        bind(searchUseCase.searchInRubric(query, rubricId, LIMIT)
                .subscribe(searchResult::setValue, e -> {
                    Log.e("SearchViewModel", "Search failed", e);
                    // An empty SearchContentCursor inside a CursorWrapper lets the screen show no
                    // rows instead of handling null.
                    searchResult.setValue(new CursorWrapper(new SearchContentCursor()));
                }));
    }

    void purchase(long contractorId, long cnId) {
        // The purchase route is a plain intent with ACTION_PURCHASE, carrying the contractor and
        // channel ids as the "contractorId" and "channelId" extras.
        router.navigate(new Routable.Route(new Intent(Routable.ACTION_PURCHASE)
                .putExtra("contractorId", contractorId)
                .putExtra("channelId", cnId)));
    }

    void playChannel(long channelId) {
        router.playChannel(channelId);
    }

    void playTelecast(long telecastId) {
        router.playTelecast(telecastId);
    }

    void playMovie(MovieInfo movieInfo) {
        router.playMovie(movieInfo.movieId);
    }

    void playSeries(SeriesInfo seriesInfo) {
        router.playSeries(seriesInfo.seriesId);
    }
}
