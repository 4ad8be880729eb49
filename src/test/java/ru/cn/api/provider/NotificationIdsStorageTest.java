/*
 * Checks that scheduleNotification toggles a reminder for the telecast on the cursor's current
 * row. The first call stores the id, shows a toast, and broadcasts an intent to the launcher
 * package carrying the start time, channel id and message. A second call on the same row removes
 * the id and shows the opposite toast.
 */
package ru.cn.api.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.cn.api.provider.cursor.ScheduleItemCursor;

@RunWith(RobolectricTestRunner.class)
public class NotificationIdsStorageTest {

    @Test
    public void reminderTogglesAndTellsTheLauncher() {
        Application context = RuntimeEnvironment.getApplication();
        ScheduleItemCursor cursor = new ScheduleItemCursor();
        // The start is given in seconds; the broadcast carries it in milliseconds, 1700000000 ×
        // 1000.
        cursor.addRow(2080010102L, 101, "Первый", 1700000000L, 3600, "Новости", false, false);
        cursor.moveToFirst();

        NotificationIdsStorage.scheduleNotification(context, cursor);
        assertTrue(NotificationIdsStorage.isNotificationIdExist(context, 2080010102L));
        assertEquals("Передача Новости: напоминание включено", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Takes the last broadcast in the list, the one this call sent.
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("ru.cn.launcher", intent.getPackage());
        assertEquals(1700000000000L, intent.getLongExtra("time", 0));
        assertEquals(101, intent.getLongExtra("channelId", 0));
        assertEquals("Напоминание - \"Новости\" на канале Первый", intent.getStringExtra("message"));

        // Calling again with the same row turns the reminder off instead of storing a duplicate.
        NotificationIdsStorage.scheduleNotification(context, cursor);
        assertFalse(NotificationIdsStorage.isNotificationIdExist(context, 2080010102L));
        assertEquals("Передача Новости: напоминание выключено", ShadowToast.getTextOfLatestToast());
        cursor.close();
    }
}
