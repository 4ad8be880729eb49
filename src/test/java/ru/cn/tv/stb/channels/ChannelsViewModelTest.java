/*
 * Checks that each of the five channel view modes queries the channels URI with its own selection.
 * The selections are recorded in RowsProvider.selections in call order. The provider answers every
 * selection with the same single row, so each mode yields a one-row cursor.
 */
package ru.cn.tv.stb.channels;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class ChannelsViewModelTest {

    @Test
    public void eachViewModeAsksForItsChannels() throws Exception {
        RowsProvider.register();
        RowsProvider.put(TvContentProviderContract.channels(), new String[]{"_id", "cn_id"}, new Object[]{1, 105});

        ChannelsViewModel viewModel = new ChannelsViewModel(new RxLoader(RuntimeEnvironment.getApplication()));
        Cursor[] channels = {null};
        viewModel.channels().observeForever(cursor -> channels[0] = cursor);

        for (int mode = 0; mode < 5; mode++) {
            // Clearing the slot before each mode makes the wait below see this mode's cursor and
            // not the previous one's.
            channels[0] = null;
            viewModel.setMode(null, mode);
            Panels.waitFor(() -> channels[0] != null);
        }
        assertEquals(1, channels[0].getCount());
        // Mode 0 queries with a null selection, and modes 1 to 4 pass these names in this order.
        assertEquals(Arrays.asList(null, "favourite", "porno", "hd", "intersections"), RowsProvider.selections);
    }
}
