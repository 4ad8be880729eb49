package ru.cn.tv.player.controller;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dorvolio.player.base.FitMode;
import ru.onlain.tv.mobile.moe.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StbPlayerSettingsPanelTest {

    private static KeyEvent down(int keyCode, int repeat) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat);
    }

    @Test
    public void zoomKeyCyclesFitModesAndArrowsZoomOnlyInUserMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StbPlayerSettingsPanel panel = new StbPlayerSettingsPanel(activity, Robolectric.buildAttributeSet().build());
        panel.onFinishInflate();
        activity.setContentView(panel);
        List<Object> calls = new ArrayList<>();
        panel.setListener(new StbPlayerSettingsPanel.Listener() {
            @Override public void fitModeChanged(FitMode mode) { calls.add(mode); }
            @Override public void audioTracks() { calls.add("audio"); }
            @Override public void subtitle() { calls.add("subtitle"); }
            @Override public void volume() { calls.add("volume"); }
            @Override public void zoomIn() { calls.add("in"); }
            @Override public void zoomOut() { calls.add("out"); }
        });

        panel.setFitMode(FitMode.FIT_TO_USER);
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 1)); // a held key does not repeat
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_ZOOM_IN, 0));
        assertEquals(Arrays.asList(FitMode.FIT_TO_HEIGHT, FitMode.FIT_TO_WIDTH, FitMode.FIT_TO_SIZE, FitMode.FIT_TO_HEIGHT), calls);

        // Up and down zoom only after the user-fit button was clicked, while it has focus.
        calls.clear();
        panel.setFitMode(FitMode.FIT_TO_USER);
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP, 0));
        panel.findViewById(R.id.id_7f0900f8).performClick();
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP, 0));
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN, 0));
        // Moving right leaves user-fit zoom, and left comes back to the button without it.
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_LEFT, 0));
        panel.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP, 0));
        assertEquals(Arrays.asList(FitMode.FIT_TO_USER, "in", "out"), calls);
        assertEquals(true, panel.findViewById(R.id.id_7f0900f8).isFocused());
    }
}
