/*
 * Pages telecasts for a list screen: setUri loads the first page, prefetch asks for more, and each
 * answer is published on telecasts.
 */
package ru.cn.tv.mobile.telecasts;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.net.Uri;

import io.reactivex.disposables.Disposable;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * A paged telecast list from the provider: the first page of the uri, then each prefetch asks
 * the provider for more ("more"), which answers the rows loaded so far. Null when a page failed.
 */
class TelecastsViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<Cursor> telecasts = new MutableLiveData<>();
    private Uri uri;
    private Disposable page;

    TelecastsViewModel(RxLoader loader) {
        this.loader = loader;
    }

    LiveData<Cursor> telecasts() {
        return telecasts;
    }

    void setUri(Uri uri) {
        // A null or unchanged uri is ignored, so setting the same uri again does not reload.
        if (uri == null || uri.equals(this.uri))
            return;
        this.uri = uri;
        load(null);
    }

    void prefetch() {
        if (uri != null)
            load("more");
    }

    private void load(String selection) {
        // Disposing the current request means only the latest of the first page and "more"
        // publishes.
        if (page != null)
            page.dispose();
        // firstElement takes one cursor and completes, even if the query would emit later ones.
        page = loader.query(uri, selection).firstElement()
                .subscribe(telecasts::setValue, error -> telecasts.setValue(null));
        bind(page);
    }
}
