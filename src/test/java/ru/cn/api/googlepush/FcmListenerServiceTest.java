/*
 * Starts FcmListenerService three times as separate pushes, each with its own intent extras and
 * start id, then reads what the shadow notification manager holds.
 */
package ru.cn.api.googlepush;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {

    @Test
    public void aPushWithAMessageIsShownOnThePhoneAndOnlyTheNewestStays() {
        Intent push = new Intent().putExtra("gcm_title", "News").putExtra("gcm_message", "A new film");
        Robolectric.buildService(FcmListenerService.class, push).create().startCommand(0, 1);
        // This push has a title and no message.
        Robolectric.buildService(FcmListenerService.class, new Intent().putExtra("gcm_title", "No message"))
                .create().startCommand(0, 2);
        Robolectric.buildService(FcmListenerService.class, new Intent().putExtra("gcm_message", "Second"))
                .create().startCommand(0, 3);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Three pushes leave a single notification, and it carries the text of the last push.
        assertEquals(1, Shadows.shadowOf(manager).size());
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // The title comes from the service, not from the gcm_title extra: the first push's title,
        // News, does not appear.
        assertEquals("Onlain TV", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Second", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
