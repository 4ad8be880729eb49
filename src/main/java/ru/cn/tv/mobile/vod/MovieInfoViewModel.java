/*
 * Publishes one MovieInfo on info, either given directly or loaded from the provider by id; each
 * call replaces what the earlier one set.
 */
package ru.cn.tv.mobile.vod;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.util.Log;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.MoviesItemCursor;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The movie the activity plays, shared by its fragments: set from a picked row, or loaded by id. A
 * movie the catalogue does not know, or a failed load, gives null.
 */
public class MovieInfoViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<MovieInfo> info = new MutableLiveData<>();

    public MovieInfoViewModel(RxLoader loader) {
        this.loader = loader;
    }

    public LiveData<MovieInfo> info() {
        return info;
    }

    public void setMovieInfo(MovieInfo movieInfo) {
        // Cancels a pending load by id, so it cannot overwrite the movie just set.
        unbindAll();
        info.setValue(movieInfo);
    }

    public void setMovie(long movieId) {
        unbindAll();
        // Each cursor the query emits is mapped again, so a later cursor from the same query
        // replaces info.
        bind(loader.query(TvContentProviderContract.movieByIdUri(movieId))
                .subscribe(this::setMovieCursor, e -> {
                    Log.e("MovieInfoViewModel", "Failed to load movie " + movieId, e);
                    info.setValue(null);
                }));
    }

    private void setMovieCursor(Cursor cursor) {
        // Only the first row is used, and an empty cursor gives null.
        info.setValue(cursor.moveToFirst() ? MoviesItemCursor.toMovieInfo(cursor) : null);
    }
}
