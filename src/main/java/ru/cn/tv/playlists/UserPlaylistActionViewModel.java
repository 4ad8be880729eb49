/*
 * Adds no behaviour; every call goes to PlaylistActionViewModel.removePlaylist.
 */
package ru.cn.tv.playlists;

import ru.cn.mvvm.RxLoader;

/** The playlist list menu's removal; the same job as the STB dialog's. */
class UserPlaylistActionViewModel extends PlaylistActionViewModel {

    UserPlaylistActionViewModel(RxLoader loader) {
        super(loader);
    }
}
