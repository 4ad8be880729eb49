/*
 * Hosts the channels fragment in a bare activity over four provider rows and checks zapping in
 * both directions. The rows for 12 and 14 differ from the others only in their eighth value, which
 * the test treats as the denied mark. Switching must skip those rows and wrap at either end of the
 * list. The switch calls return one more than the row's list position: 11, the first row, gives 1.
 */
package ru.cn.tv.stb.channels;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;
import ru.onlain.tv.mobile.moe.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {

    @Test
    public void zappingSkipsDeniedChannelsAndWrapsAroundTheList() throws Exception {
        Panels.bindApplication();
        RowsProvider.register();
        RowsProvider.cursors.put("/channels", () -> {
            ChannelCursor cursor = new ChannelCursor();
            cursor.addRow(11, "One", null, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, false, "");
            cursor.addRow(12, "Two", null, 2, 1, 0, 0, 1, 0, 0, 0, 0, 0, false, "");
            cursor.addRow(13, "Three", null, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, false, "");
            cursor.addRow(14, "Four", null, 4, 1, 0, 0, 1, 0, 0, 0, 0, 0, false, "");
            return cursor;
        });
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is applied before setup() creates the activity and its views.
        controller.get().setTheme(R.style.style_7f10000a);
        AppCompatActivity activity = controller.setup().get();
        ChannelsFragment channels = new ChannelsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, channels).commitNow();
        // The list fills asynchronously, and waiting for all four rows keeps the zapping calls
        // from running over an empty list.
        Panels.waitFor(() -> channels.getListView().getCount() == 4);

        channels.setCurrentChannel(13);
        // Next from 13 reaches 14, which is denied, so it wraps past the end to 11 and returns 1.
        assertEquals(1, channels.switchToNextChannel(13));
        assertEquals(11, channels.getCurrentChannel());
        // Back from 11 wraps to 14, which is denied, so it lands on 13 and returns 3.
        assertEquals(3, channels.switchToPrevChannel(11));
        // Back from 13 reaches 12, which is denied, so it goes on to 11 and returns 1.
        assertEquals(1, channels.switchToPrevChannel(13));
    }
}
