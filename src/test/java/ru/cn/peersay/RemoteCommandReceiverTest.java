/*
 * Checks that a play-content command delivered to RemoteCommandReceiver opens StbActivity for the
 * given channel and answers the sender. The receiver is called directly with the application as
 * context. Robolectric's shadow of the application records the activities started and the
 * broadcasts sent. The last broadcast is the answer, checked by its requestId and handled flag.
 */
package ru.cn.peersay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.cn.tv.stb.StbActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommandReceiverTest {

    @Test
    public void playContentStartsTheSetTopBoxScreenWithTheChannel() {
        Application app = RuntimeEnvironment.getApplication();
        Intent command = new Intent("ru.cn.peersay.COMMAND").setType("application/dorvolio.peerstv")
                .putExtra("command", "tv.playback.play.content").putExtra("channelId", 7L).putExtra("requestId", "r2");

        new RemoteCommandReceiver().onReceive(app, command);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StbActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7L, started.getLongExtra("channelId", 0));
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context
        // such as this application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("r2", result.getStringExtra("requestId"));
        assertTrue(result.getBooleanExtra("handled", false));
    }
}
