/*
 * Builds the settings view model against a test backend with no login. The provider holds one
 * playlist and has no channels and no pin. The test flattens the settings cursor into "type:title"
 * strings. An anonymous user is expected to be offered login, to see the playlist numbered, and to
 * see the scaling option with its current mode. The UDP proxy entry is expected in second place.
 */
package ru.cn.tv.stb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.account.AccountUseCase;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewModelTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    @Before
    public void setUp() {
        RowsProvider.register();
        RowsProvider.put(TvContentProviderContract.playlistUri(), new String[]{"_id", "title", "location"},
                new Object[]{1, "News", "http://127.0.0.1/news.m3u"});
        // These URIs are given columns but no rows, so the settings are built from empty channel
        // and pin cursors.
        RowsProvider.put(TvContentProviderContract.channels(), new String[]{"_id"});
        RowsProvider.put(TvContentProviderContract.userPornoPinCode(), new String[]{"pin_code"});
    }

    @Test
    public void anAnonymousUserIsOfferedTheLoginAndSeesItsPlaylists() throws Exception {
        SettingsViewModel viewModel = new SettingsViewModel(new RxLoader(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication(), new AccountUseCase());
        Cursor[] items = {null};
        viewModel.settingsItems().observeForever(cursor -> items[0] = cursor);
        Panels.waitFor(() -> items[0] != null);

        List<String> rows = new ArrayList<>();
        // Walks the cursor from first row to after-last, reading each row's type and title by
        // column name.
        for (items[0].moveToFirst(); !items[0].isAfterLast(); items[0].moveToNext())
            rows.add(items[0].getString(items[0].getColumnIndex("type")) + ":" + items[0].getString(items[0].getColumnIndex("title")));

        assertTrue(rows.toString(), rows.contains("LOGIN:Log in"));
        // The playlist titled News is listed with the number 1 before it.
        assertTrue(rows.toString(), rows.contains("PLAYLIST:1. News"));
        assertTrue(rows.toString(), rows.contains("SCALING_LEVEL:Scaling - fit to height"));
        // Only the UDP proxy row is pinned to a place, index 1; the other rows are checked for
        // presence only, and every message carries the whole list.
        assertEquals(rows.toString(), "UDP_PROXY:UDP proxy", rows.get(1));
    }
}
