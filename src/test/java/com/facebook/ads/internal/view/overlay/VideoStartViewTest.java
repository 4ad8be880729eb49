/*
 * Attaches a VideoStartView to a new o through a, then sends it synthetic touches. A down touch
 * should return false and leave the state at PREPARED. Each up touch should return true and switch
 * the state between STARTED and PAUSED.
 */
package com.facebook.ads.internal.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.facebook.ads.internal.view.d.c.d;
import com.facebook.ads.internal.view.o;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoStartViewTest {

    private static MotionEvent touch(int action) {
        // Down time and event time are both 0, at point (1,1), with no meta state.
        return MotionEvent.obtain(0, 0, action, 1, 1, 0);
    }

    @Test
    public void aTapStartsAStoppedVideoAndPausesAPlayingOne() {
        Context context = RuntimeEnvironment.getApplication();
        o video = new o(context);
        VideoStartView overlay = new VideoStartView(context);
        overlay.a(video);

        assertFalse("only the finger lifting acts", overlay.onTouch(overlay, touch(MotionEvent.ACTION_DOWN)));
        assertEquals(d.PREPARED, video.getState());
        assertTrue(overlay.onTouch(overlay, touch(MotionEvent.ACTION_UP)));
        assertEquals(d.STARTED, video.getState());
        // The return value is not checked here; only the resulting state is.
        overlay.onTouch(overlay, touch(MotionEvent.ACTION_UP));
        assertEquals(d.PAUSED, video.getState());
        assertTrue(overlay.onTouch(overlay, touch(MotionEvent.ACTION_UP)));
        assertEquals(d.STARTED, video.getState());
    }
}
