/*
 * Draws CircularProgressView into a Canvas subclass that records the last arc sweep and the last
 * text, and moves Robolectric's system clock between draws. The first test sets max 2, progress 1
 * and digit 7. It expects a 90-degree sweep and the text 7 after half a second, then a 360-degree
 * sweep after 5.5 seconds. The second test checks that a new progress equal in value to the angle
 * already drawn still moves the ring.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CircularProgressViewTest {

    /** Keeps the sweep of the last arc and the last text drawn. */
    private static class RecordingCanvas extends Canvas {
        float sweep;
        String text;

        /**
         * Neither override calls super, so nothing is actually drawn, and the canvas needs no
         * bitmap.
         */
        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweep = sweepAngle;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
        }
    }

    @Test
    public void ringSweepsTowardsTheProgressAtTheSetSpeed() {
        CircularProgressView view = new CircularProgressView(RuntimeEnvironment.getApplication());
        RecordingCanvas canvas = new RecordingCanvas();
        view.setMax(2f);
        view.setDigit(7);
        view.setProgress(1f);
        // Moves the clock forward 500 ms without sleeping, so the next draw sees that much time
        // passed.
        ShadowSystemClock.advanceBy(500, TimeUnit.MILLISECONDS);
        view.draw(canvas);
        assertEquals("half a second at 180 degrees a second", 90f, canvas.sweep, 0.01f);
        assertEquals("7", canvas.text);
        // Far more time than 180 degrees a second needs to cover 360.
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        view.draw(canvas);
        assertEquals(360f, canvas.sweep, 0.01f);
    }

    @Test
    public void aProgressEqualToTheOldAngleInDegreesStillMovesTheRing() {
        CircularProgressView view = new CircularProgressView(RuntimeEnvironment.getApplication());
        RecordingCanvas canvas = new RecordingCanvas();
        view.setMax(1f);
        // 0.5/360 of a max of 1, which the assertion below expects as a 0.5-degree sweep after one
        // second.
        view.setProgress(0.5f / 360f);
        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        view.draw(canvas);
        assertEquals(0.5f, canvas.sweep, 0.01f);
        // The value 0.5 now equals the angle already drawn, 0.5 degrees, yet the ring is still
        // expected to reach 180 after a second.
        view.setProgress(0.5f);
        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        view.draw(canvas);
        assertEquals(180f, canvas.sweep, 0.01f);
    }
}
