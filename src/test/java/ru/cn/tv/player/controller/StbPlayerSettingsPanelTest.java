/*
 * A Robolectric test of StbPlayerSettingsPanel on a 960x540 dp television configuration. The panel
 * is built in code with an empty attribute set, finished by hand and set as the activity's content
 * view. Listener calls are recorded in one list, holding fit modes or short strings. Key events
 * are sent through the activity to check three things: zoom-key fit-mode cycling, D-pad zoom in
 * user-fit mode, and that focus stays put under mouse hover.
 */
package ru.cn.tv.player.controller;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.cn.testing.Finger;
import ru.cn.testing.Remote;
import ru.dorvolio.player.base.FitMode;
import ru.onlain.tv.mobile.moe.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class StbPlayerSettingsPanelTest {

    /**
     * Builds a key-down event with down and event times of 0. A repeat count above 0 marks it as
     * coming from a held key.
     */
    private static KeyEvent down(int keyCode, int repeat) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat);
    }

    @Test
    public void zoomKeyCyclesFitModesAndArrowsZoomOnlyInUserMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StbPlayerSettingsPanel panel = new StbPlayerSettingsPanel(activity, Robolectric.buildAttributeSet().build());
        // A view built in code is never inflated, so onFinishInflate has not run unless it is
        // called here.
        panel.onFinishInflate();
        activity.setContentView(panel);
        // Lays out one frame so the panel can take focus and receive keys.
        Finger.frames(panel, 1);
        List<Object> calls = new ArrayList<>();
        panel.setListener(new StbPlayerSettingsPanel.Listener() {
            @Override public void fitModeChanged(FitMode mode) { calls.add(mode); }
            @Override public void audioTracks() { calls.add("audio"); }
            @Override public void subtitle() { calls.add("subtitle"); }
            @Override public void volume() { calls.add("volume"); }
            @Override public void zoomIn() { calls.add("in"); }
            @Override public void zoomOut() { calls.add("out"); }
        });

        // Starting from FIT_TO_USER, the four non-repeated presses give HEIGHT, WIDTH, SIZE and
        // then HEIGHT again. User mode is left on the first press and the cycle is three modes
        // long.
        panel.setFitMode(FitMode.FIT_TO_USER);
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 1)); // a held key does not repeat
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        assertEquals(Arrays.asList(FitMode.FIT_TO_HEIGHT, FitMode.FIT_TO_WIDTH, FitMode.FIT_TO_SIZE, FitMode.FIT_TO_HEIGHT), calls);

        // Up and down zoom only after the centre key pressed the user-fit button, while it has focus.
        calls.clear();
        // The UP before the centre key records nothing. The centre key records FIT_TO_USER, and UP
        // and DOWN then record "in" and "out". The final RIGHT, LEFT and UP add nothing.
        panel.setFitMode(FitMode.FIT_TO_USER);
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP, 0));
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP, 0));
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN, 0));
        // Moving right leaves user-fit zoom, and left comes back to the button without it.
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_LEFT, 0));
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP, 0));
        assertEquals(Arrays.asList(FitMode.FIT_TO_USER, "in", "out"), calls);
        // After LEFT, the view with this id holds focus again.
        assertEquals(true, panel.findViewById(R.id.id_7f0900f8).isFocused());

        // A mouse moving over the panel away from that button leaves the focus where it is.
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        // Marks the event as coming from a mouse, so it is handled as a pointer hover at (1, 1).
        hover.setSource(InputDevice.SOURCE_MOUSE);
        // Sending it to the decor view passes it through the whole view hierarchy, including the
        // panel.
        activity.getWindow().getDecorView().dispatchGenericMotionEvent(hover);
        assertEquals(true, panel.findViewById(R.id.id_7f0900f8).isFocused());
    }
}
