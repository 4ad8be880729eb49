/*
 * Drives TouchPlayerController, hosted in a FullScreenActivity built by Robolectric, against a
 * fake MediaPlayerControl. The fake records plays, pauses, seek targets and media selections in
 * one list, so each test can assert the exact order of what reached the player. Seek steps are
 * buffered and reach the player as one seek a second after the last step. The tests cross that
 * second by advancing the main looper's clock by hand. They set position, livePosition and playing
 * between calls to place the controller at a chosen point.
 */
package ru.cn.tv.player.controller;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.testing.Finger;
import ru.cn.tv.FullScreenActivity;
import ru.onlain.tv.mobile.moe.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    /**
     * Holds strings for play, pause and selection and Integers for seek targets, so a single list
     * keeps their relative order.
     */
    private final List<Object> calls = new ArrayList<>();
    /**
     * Starts true, so the first play/pause tap pauses.
     */
    private boolean playing = true;
    private int position = 100_000;
    private int livePosition;
    private TouchPlayerController controller;

    /**
     * seekTo writes position, so getCurrentPosition and getBufferPosition both report where the
     * last seek landed; the duration is fixed at 600 000.
     */
    private final PlayerController.MediaPlayerControl player = new PlayerController.MediaPlayerControl() {
        @Override public void play() { playing = true; calls.add("play"); }
        @Override public void pause() { playing = false; calls.add("pause"); }
        @Override public int getDuration() { return 600_000; }
        @Override public int getCurrentPosition() { return position; }
        @Override public void seekTo(int pos) { position = pos; calls.add(pos); }
        @Override public boolean isPlaying() { return playing; }
        @Override public boolean isSeekable() { return true; }
        @Override public int getLivePosition() { return livePosition; }
        @Override public void selectMedia(long telecastId, boolean fromMenu) { calls.add("select " + telecastId + " " + fromMenu); }
        @Override public long getBufferPosition() { return position; }
    };

    @Before
    public void setUp() {
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        controller = new TouchPlayerController(activity, Robolectric.buildAttributeSet().build());
        // The view is built in code rather than inflated, so the inflation callback is run by hand
        // before the view is attached.
        controller.onFinishInflate();
        activity.setContentView(controller);
        controller.setMediaPlayer(player);
    }

    private void idle(int ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due, which
        // is what releases a pending seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playPauseTogglesAndRepeatedStepsEndInOneSeek() {
        Finger.tap(controller.findViewById(R.id.id_7f0901da));
        Finger.tap(controller.findViewById(R.id.id_7f0901da));
        // The two taps on id_7f0901da reached the fake as pause then play, and the view ends
        // selected.
        assertEquals(true, controller.findViewById(R.id.id_7f0901da).isSelected());

        // Two quick steps forward add up and reach the player as one seek a second later.
        controller.Ffwd();
        controller.Ffwd();
        // At 999 ms after the last step only the two taps have reached the player; one more
        // millisecond releases a single seek from 100 000 to 120 000.
        idle(999);
        assertEquals(Arrays.asList("pause", "play"), calls);
        idle(1);
        // Stepping back from 2:00 in one run stops at the start.
        for (int i = 0; i < 13; i++)
            controller.Rew();
        // Thirteen steps back from 120 000 reach the player as one seek to 0, never a negative
        // position.
        idle(1000);
        assertEquals(Arrays.asList("pause", "play", 120_000, 0), calls);
    }

    @Test
    public void onLiveTimeshiftForwardStopsAtTheLiveEdgeAndNextGoesLive() {
        livePosition = 115_000;
        controller.Ffwd();
        controller.Ffwd();
        idle(1000);
        // Two forward steps from 100 000 would pass livePosition 115 000, so the one seek is held
        // at the live edge.
        assertEquals(Arrays.asList(115_000), calls);

        // Behind live, Next jumps to the live edge before any next telecast.
        position = 50_000;
        controller.nextMedia();
        // This is set explicitly so prevMedia sees 115 000, more than a minute in, whatever
        // nextMedia did.
        position = 115_000;
        // More than a minute in, Prev starts over.
        controller.prevMedia();
        assertEquals(Arrays.asList(115_000, 115_000, 0), calls);
    }
}
