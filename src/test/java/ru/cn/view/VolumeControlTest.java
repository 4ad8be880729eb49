/*
 * Exercises the volume control against Robolectric's audio manager on the music stream, starting
 * each test from level 5. Volume up steps one level and shows the number. Mute toggles between 0
 * and the level it left. A mute carries over to a control built later. Hiding the window puts back
 * the level the stream had before the control changed it, and showing it again reapplies the
 * control's own state.
 */
package ru.cn.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.onlain.tv.mobile.moe.R;

@RunWith(RobolectricTestRunner.class)
public class VolumeControlTest {

    /** As a layout inflater builds it: the constructor, then onFinishInflate. */
    private static VolumeControl inflated(Context context) {
        VolumeControl control = new VolumeControl(context, null);
        control.onFinishInflate();
        return control;
    }

    @Test
    public void stepsMuteAndLeaveTheSystemLevelToComeBack() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        VolumeControl control = inflated(context);
        control.volumeUp();
        // 5 plus one step gives 6, and the text view shows the same number.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("6", ((TextView) control.findViewById(R.id.volume_text)).getText().toString());

        control.volumeMute();
        // The first mute drops the stream to 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        control.volumeMute();
        // The second mute puts back 6, the level before muting.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        control.volumeMute();
        // A control built after a mute starts muted, so the stream stays at 0 and does not return
        // to 6.
        VolumeControl again = inflated(context);
        assertEquals("a saved mute wins over the saved level", 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        again.volumeUp();
        // Volume up from the muted state counts from 0, so it lands on 1 and not 7.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void leavingPutsBackTheLevelFromOutsideTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        VolumeControl control = inflated(context);
        control.volumeUp();
        control.volumeMute();
        // The level went from 5 to 6 and then to 0 by mute; hiding restores 5, the level before
        // the control first changed it.
        control.onWindowVisibilityChanged(View.GONE);
        assertEquals("muted on leaving", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        control.onWindowVisibilityChanged(View.VISIBLE);
        // Becoming visible again reapplies the control's mute, which sets 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        control.volumeMute();
        // Unmuting returns to the control's own 6 and not to the outside 5.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        control.onWindowVisibilityChanged(View.GONE);
        // A second hide puts back the same outside level of 5.
        assertEquals("leaving a second time", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
