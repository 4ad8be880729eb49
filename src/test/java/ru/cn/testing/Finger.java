package ru.cn.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A finger on the screen: touches at a view's place, handed to the window showing it, whose decor
 * view passes them to the window's activity or dialog.
 */
public final class Finger {

    private Finger() {
    }

    /** A tap at the middle of the view. */
    public static void tap(View view) {
        swipe(view, 0.5f, 0.5f, 0, 0);
    }

    /**
     * A finger down at a point of the view (fractions of its size), moved by dx, dy in 200 ms (a tap
     * when both are 0), and lifted; then half a second of the screen's frames.
     */
    public static void swipe(View view, float fx, float fy, int dx, int dy) {
        touch(view, fx, fy, dx, dy, 20);
    }

    /** A finger held on the middle of the view for the time, and lifted; then half a second of frames. */
    public static void press(View view, long millis) {
        touch(view, 0.5f, 0.5f, 0, 0, millis);
    }

    private static void touch(View view, float fx, float fy, int dx, int dy, long hold) {
        // The frame due first lays out what changed on the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fx, y = at[1] + view.getHeight() * fy;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= (dx == 0 && dy == 0 ? 0 : 10); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(window, 30);
    }

    /** The given count of the display's frames of the view's screen, which run its animations. */
    public static void frames(View view, int count) {
        Canvas canvas = null;
        for (int i = 0; i < count; i++)
            canvas = frame(view.getRootView(), canvas);
    }

    /** The display's frames of the view's screen, which run its animations, until the condition holds. */
    public static void frames(View view, Callable<Boolean> condition) throws Exception {
        Canvas[] canvas = {null};
        Panels.waitFor(() -> {
            canvas[0] = frame(view.getRootView(), canvas[0]);
            return condition.call();
        });
    }

    /** One frame of 16 ms: what the main looper has due, and the window drawn once it has a size. */
    private static Canvas frame(View window, Canvas canvas) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (canvas == null && window.getWidth() > 0 && window.getHeight() > 0)
            canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        if (canvas != null)
            window.draw(canvas);
        return canvas;
    }
}
