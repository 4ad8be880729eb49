/*
 * Deletes the playlist rows from the content provider whose location column equals the given
 * value.
 */
package ru.cn.tv.playlists;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/** Removes a user playlist, found by its location; the removal outlives the dialog that asks for it. */
class PlaylistActionViewModel extends RxViewModel {
    private final RxLoader loader;

    PlaylistActionViewModel(RxLoader loader) {
        this.loader = loader;
    }

    void removePlaylist(String location) {
        // Results and errors are both dropped, and the subscription is not passed to bind, so
        // callers get no signal of success.
        loader.delete(TvContentProviderContract.playlistUri(), "location", new String[]{location})
                .subscribe(removed -> {}, error -> {});
    }
}
