/*
 * Hosts the schedule fragment for one channel and day, fills it with three telecasts placed around
 * the current time, and drives the list with remote-control keys. The listener records each click.
 * The telecast on air should go live by channel id, and the others should report their telecast id
 * with their recorded and denied flags. Setting the current telecast checks its row, which is
 * where focus starts.
 */
package ru.cn.tv.stb.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.cn.testing.Remote;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        RowsProvider.register();
        Panels.bindApplication();
    }

    @Test
    public void theDaysScheduleLeadsToLiveForTheTelecastOnAirAndToTheTelecastOtherwise() throws Exception {
        // The provider's times are in whole seconds, so the clock is divided down from
        // milliseconds.
        long now = System.currentTimeMillis() / 1000;
        RowsProvider.cursors.put("/schedule/2026-12-14/5", () -> {
            ScheduleItemCursor cursor = new ScheduleItemCursor();
            // This one started two hours ago and lasted one hour, so it is already over; the
            // expected clicks show the seventh value is read back as recorded.
            cursor.addRow(71, 5, "Первый", now - 7200, 3600, "Новости", true, false);
            // This one started ten minutes ago and lasts an hour, so it is on air and a click
            // reports live 5.
            cursor.addRow(72, 5, "Первый", now - 600, 3600, "Кино", false, false);
            // This one starts fifty minutes from now, and its last value marks it denied.
            cursor.addRow(73, 5, "Первый", now + 3000, 3600, "Футбол", false, true);
            return cursor;
        });

        ScheduleFragment fragment = new ScheduleFragment();
        Activity activity = Panels.host(fragment);
        fragment.setListener(new ScheduleFragment.ScheduleItemClickListener() {
            @Override
            public void onOnAirClicked(long cnId) {
                clicks.add("live " + cnId);
            }

            @Override
            public void onScheduleItemClicked(long tcId, ScheduleItemCursor cursor) {
                clicks.add("telecast " + tcId + (cursor.isDenied() ? " denied" : "") + (cursor.hasRecords() ? " recorded" : ""));
            }
        });

        // Midnight on 14 December, Moscow time, matching the date in the registered schedule path.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        day.set(2026, Calendar.DECEMBER, 14, 0, 0, 0);
        fragment.setChannelId(5, 0);
        fragment.setCurrentTelecast(73);
        fragment.setDate(day);

        ListView list = fragment.getListView();
        Panels.waitFor(() -> list.getAdapter().getCount() == 3);
        // Telecast 73 is the third row, at position 2, so it starts checked.
        assertTrue(list.isItemChecked(2));

        // Focused as the set-top box's screen shows it, on the telecast on air: up to the first row,
        // then the remote's centre key picks each row in turn.
        Finger.frames(list, () -> list.getChildCount() == 3);
        list.requestFocus();
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // Each pass clicks the focused row and then moves down one row; the final down press has
        // no row below it.
        for (int position = 0; position < 3; position++) {
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Rows 71, 72 and 73 in order: recorded, on air for channel 5, and denied.
        assertEquals("[telecast 71 recorded, live 5, telecast 73 denied]", clicks.toString());
    }
}
