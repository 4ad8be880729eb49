/*
 * Checks that ChannelsFragment, created with 10, lists its channels, routes taps and stores a
 * favorite. RowsProvider answers the /channels query with three rows. A Toothpick module binds
 * Routable to a lambda that collects each routed Intent, so navigation is checked through the
 * routes list.
 */
package ru.cn.tv.mobile.channels;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;
import ru.cn.tv.mobile.Routable;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;
import toothpick.config.Module;

@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {

    @Test
    public void rubricListsItsChannelsAndRoutesTapsAndStars() throws Exception {
        Panels.bindApplication();
        RowsProvider.register();
        RowsProvider.cursors.put("/channels", () -> {
            ChannelCursor cursor = new ChannelCursor();
            cursor.addRow(1, "First", null, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, false, "10");
            cursor.addRow(2, "Second", null, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, false, "20");
            // Only the first and third rows end in "10", and only those two are expected to
            // appear; this Paid row must route to purchase instead of play.
            cursor.addRow(3, "Paid", null, 3, 1, 0, 0, 1, 0, 0, 0, 0, 7, true, "10");
            return cursor;
        });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        List<Intent> routes = new ArrayList<>();
        Module module = new Module();
        module.bind(Routable.class).toInstance((Routable) to -> routes.add(to.getIntent()));
        // Scopes open from application to activity, so a lookup in the activity's scope finds this
        // Routable binding.
        Toothpick.openScopes(activity.getApplication(), activity).installModules(module);

        Fragment fragment = ChannelsFragment.Companion.newInstance(10);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // Waits frame by frame until the adapter holds exactly two items and the second one has a
        // bound view holder, so both positions can be tapped.
        Finger.frames(list, () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("First", ((TextView) first.findViewById(R.id.channel_title)).getText().toString());
        Finger.tap(first);
        // Position 1 holds Paid, id 3, because Second is left out, so routes records a play for id
        // 1 and then a purchase for id 3.
        Finger.tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(Routable.ACTION_PLAY_CHANNEL, routes.get(0).getAction());
        assertEquals(1L, routes.get(0).getLongExtra("channelId", 0));
        assertEquals(Routable.ACTION_PURCHASE, routes.get(1).getAction());
        assertEquals(3L, routes.get(1).getLongExtra("channelId", 0));

        Finger.tap(first.findViewById(R.id.channel_favorite));
        // The test passes once tapping the star has caused exactly one insert into RowsProvider.
        Panels.waitFor(() -> RowsProvider.inserted.size() == 1);
    }
}
