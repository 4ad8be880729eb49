/*
 * Drives AndroidMediaPlayer over Robolectric's ShadowMediaPlayer. The shadow's MediaInfo,
 * registered per data source, sets the duration and preparation delay, and errors can be scheduled
 * at a playback offset. Shadow time passes only when the main looper is idled, so each idleFor
 * moves playback forward. Recorder collects every listener callback in one ordered list, so a test
 * can compare the whole sequence. The tests expect a player built with false to pause on a
 * transient loss of audio focus and one built with true not to.
 */
package ru.dorvolio.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.player.androidplayer.AndroidMediaPlayer;
import ru.dorvolio.player.androidplayer.AndroidPlaybackError;
import ru.dorvolio.player.base.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidMediaPlayerTest {

    /**
     * States, errors, the "complete" marker and sizes written as "WxH" all go into one list, so
     * their order across kinds can be asserted.
     */
    static class Recorder implements MediaPlayer.PlaybackListener {
        final List<Object> events = new ArrayList<>();

        @Override public void onError(MediaPlayer.Error error) { events.add(error); }
        @Override public void onStateChanged(MediaPlayer.PlayerState state) { events.add(state); }
        @Override public void onComplete() { events.add("complete"); }
        @Override public void videoSizeChanged(int w, int h, float ratio) { events.add(w + "x" + h); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the shadow's media info for the URI before play, then attaches a fresh Recorder so
     * events start from this playback.
     */
    private Recorder play(String url, ShadowMediaPlayer.MediaInfo info, AndroidMediaPlayer player) {
        Uri uri = Uri.parse(url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
        Recorder recorder = new Recorder();
        player.setListener(recorder);
        player.play(uri, 0);
        return recorder;
    }

    @Test
    public void playsLocalSourceThroughItsStatesToTheEnd() {
        AndroidMediaPlayer player = new AndroidMediaPlayer(app, false);
        // MediaInfo(5000, 100) is 5 s long and prepared after 100 ms, so 200 ms of idling is
        // enough to reach PLAYING.
        Recorder recorder = play("file:///sdcard/movie.mp4", new ShadowMediaPlayer.MediaInfo(5000, 100), player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MediaPlayer.PlayerState.PLAYING, player.getState());
        assertEquals(5000, player.getDuration());

        player.pause();
        player.resume();
        // 6 s of playback passes the 5 s end, which yields "complete" and then STOPPED; once
        // stopped, getDuration is expected to return -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(java.util.Arrays.asList(MediaPlayer.PlayerState.LOADING, MediaPlayer.PlayerState.LOADED,
                MediaPlayer.PlayerState.PLAYING, MediaPlayer.PlayerState.PAUSED, MediaPlayer.PlayerState.PLAYING,
                "complete", MediaPlayer.PlayerState.STOPPED), recorder.events);
        assertEquals(-1, player.getDuration());
    }

    @Test
    public void reportsPlayerErrorAndLoadTimeout() {
        AndroidMediaPlayer player = new AndroidMediaPlayer(app, false);
        // Prepared at once; at 1000 ms of playback the shadow raises MEDIA_ERROR_SERVER_DIED with
        // extra code -1004.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(5000, 0);
        broken.scheduleErrorAtOffset(1000, android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1004);
        Recorder recorder = play("http://127.0.0.1/broken.mp4", broken, player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Index 3 comes right after LOADING, LOADED and PLAYING, so the error is expected there,
        // followed by STOPPED.
        AndroidPlaybackError error = (AndroidPlaybackError) recorder.events.get(3);
        assertEquals(android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED, error.frameworkCode);
        assertEquals(-1004, error.vendorCode);
        assertEquals(MediaPlayer.PlayerState.STOPPED, recorder.events.get(4));

        // A source that never gets prepared ends in error 1001 after 20 s.
        ShadowMediaPlayer.MediaInfo stuck = new ShadowMediaPlayer.MediaInfo(5000, -1);
        // A negative preparation delay means the shadow never finishes preparing, which leaves
        // only the player's own load timeout.
        recorder = play("http://127.0.0.1/stuck.mp4", stuck, player);
        // 19 s is still under the 20 s limit; the 2 s after it cross the limit. In the fresh
        // Recorder, index 1 follows LOADING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(MediaPlayer.PlayerState.LOADING, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1001, ((MediaPlayer.Error) recorder.events.get(1)).code);
        assertTrue(recorder.events.get(2) == MediaPlayer.PlayerState.STOPPED);
    }

    @Test
    public void focusLossPausesOnPhonesOnlyAndHeadsetUnplugPausesWhenAsked() {
        AndroidMediaPlayer phone = new AndroidMediaPlayer(app, false);
        // MediaInfo(60000, 0) is a minute long and prepared at once, so playback is still running
        // when focus changes.
        play("file:///sdcard/a.mp4", new ShadowMediaPlayer.MediaInfo(60000, 0), phone);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener comes from the last audio focus request recorded by the shadow, which is
        // the one this player's play made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(MediaPlayer.PlayerState.PAUSED, phone.getState());
        // Regaining focus after a transient loss is expected to resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(MediaPlayer.PlayerState.PLAYING, phone.getState());

        // On this player, headset handling is left at its default, and the noisy broadcast pauses
        // it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaPlayer.PlayerState.PAUSED, phone.getState());
        phone.destroy();

        AndroidMediaPlayer tv = new AndroidMediaPlayer(app, true);
        // With true passed to the constructor and headset handling switched off, neither the
        // transient focus loss nor the noisy broadcast may pause playback.
        tv.setNeedHeadsetUnpluggedHandle(false);
        play("file:///sdcard/b.mp4", new ShadowMediaPlayer.MediaInfo(60000, 0), tv);
        shadowOf(Looper.getMainLooper()).idle();
        focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaPlayer.PlayerState.PLAYING, tv.getState());
    }
}
