package ru.cn.tv.playlists;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.mvvm.RxLoader;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActionViewModelTest {

    @Test
    public void aPlaylistIsRemovedByItsLocation() throws Exception {
        RowsProvider.register();

        new PlaylistActionViewModel(new RxLoader(RuntimeEnvironment.getApplication()))
                .removePlaylist("http://localhost/playlists/my.m3u");

        Panels.waitFor(() -> !RowsProvider.deleted.isEmpty());
        assertEquals("location=http://localhost/playlists/my.m3u", RowsProvider.deleted.get(0));
    }
}
