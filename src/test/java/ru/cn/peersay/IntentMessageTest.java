/*
 * Checks how remote-command intents become IntentMessage objects and how answers go back. An
 * intent is parsed only when it carries a command extra, and its other extras become the message's
 * extras. The result intent echoes the requestId, along with the handled flag and the result
 * bundle. The second test drives PlayerRemoteController with a stub player to see the state it
 * reports and how it accepts seek commands.
 */
package ru.cn.peersay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.peersay.controllers.PlayerRemoteController;
import ru.dorvolio.player.base.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class IntentMessageTest {

    /**
     * Builds an intent with the remote MIME type and the fixed request id r1; a null command
     * leaves the command extra out, for the case that must not parse.
     */
    private static Intent command(String command) {
        Intent intent = new Intent().setType("application/dorvolio.peerstv");
        if (command != null)
            intent.putExtra("command", command);
        intent.putExtra("requestId", "r1");
        return intent;
    }

    @Test
    public void aCommandIsParsedAndAnsweredWithItsRequestId() {
        // Both an empty intent and one without a command parse to null.
        assertNull(IntentMessage.createFromIntent(new Intent()));
        assertNull(IntentMessage.createFromIntent(command(null)));

        IntentMessage seek = IntentMessage.createFromIntent(command("tv.playback.seek").putExtra("position", 9000L));
        assertEquals(9000L, seek.extras.getLong("position"));

        IntentMessage state = IntentMessage.createFromIntent(command("tv.playback.state"));
        Bundle result = new Bundle();
        result.putString("state", "paused");
        state.setResult(result);

        Intent answer = state.createResultIntent(true);
        // The answer goes to the fixed remote-service package and keeps the MIME type of the
        // command.
        assertEquals("com.ntk.peersremoteservice", answer.getPackage());
        assertEquals("application/dorvolio.peerstv", answer.getType());
        assertEquals("r1", answer.getStringExtra("requestId"));
        assertTrue(answer.getBooleanExtra("handled", false));
        assertEquals("paused", answer.getBundleExtra("result").getString("state"));
    }

    @Test
    public void thePlayerAnswersStateAndTakesSeeks() {
        // A one-element array lets the anonymous stub record the seek position; -1 means no seek
        // reached the player.
        int[] seekedTo = {-1};
        PlayerRemoteController controller = new PlayerRemoteController();
        controller.setPlayer(new PlayerRemoteController.IRemotePlayer() {
            public void play() { }
            public void pause() { }
            public int getCurrentPosition() { return 0; }
            public int getDuration() { return 0; }
            public boolean isSeekable() { return true; }
            public int getLivePosition() { return 0; }
            public void seekTo(int position) { seekedTo[0] = position; }
            public MediaPlayer.PlayerState getState() { return MediaPlayer.PlayerState.LOADED; }
        });

        IntentMessage state = IntentMessage.createFromIntent(command("tv.playback.state"));
        assertTrue(controller.handleMessage(RuntimeEnvironment.getApplication(), state));
        // The stub reports LOADED, and the controller's answer for it is "loading".
        assertEquals("loading", state.createResultIntent(true).getBundleExtra("result").getString("state"));

        // A seek without a position extra is refused, so handleMessage returns false.
        assertFalse(controller.handleMessage(RuntimeEnvironment.getApplication(), IntentMessage.createFromIntent(command("tv.playback.seek"))));
        assertTrue(controller.handleMessage(RuntimeEnvironment.getApplication(),
                IntentMessage.createFromIntent(command("tv.playback.seek").putExtra("position", 9000L))));
        // The long 9000 extra reaches the player's int seekTo with the same value.
        assertEquals(9000, seekedTo[0]);
    }
}
