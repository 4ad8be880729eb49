/*
 * Turns raw touch events into click or repeated seek callbacks using a main-looper Handler.
 * ACTION_DOWN schedules the seek runnable, which sets seeking and reposts itself, and ACTION_UP or
 * ACTION_CANCEL removes it. The seeking flag, shared by the runnable and onTouch, decides on
 * release whether the press was a click.
 */
package ru.cn.tv.player.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button that clicks when tapped and seeks while held: a press shorter than the hold delay calls
 * onClick once on release; a longer one calls onSeeking at once and then repeatedly until release.
 */
abstract class SmartSeekerTouchListener implements View.OnTouchListener {
    private static final long HOLD_DELAY_MS = 500;
    private static final long REPEAT_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean seeking;

    private final Runnable seek = new Runnable() {
        @Override
        public void run() {
            // Set before onSeeking so the release that follows is not also taken as a click.
            seeking = true;
            onSeeking();
            // Reposts itself every 300 ms; e.g. a 1.2 s hold calls onSeeking at 0.5, 0.8 and 1.1
            // s.
            handler.postDelayed(this, REPEAT_MS);
        }
    };

    protected abstract void onClick();

    protected abstract void onSeeking();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears what a previous gesture left.
                seeking = false;
                v.setPressed(true);
                handler.postDelayed(seek, HOLD_DELAY_MS);
                // Returning true claims the gesture, so the later UP or CANCEL events come here.
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(seek);
                v.setPressed(false);
                if (!seeking) {
                    onClick();
                }
                seeking = false;
                return true;
            // A cancelled touch stops seeking without a click.
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(seek);
                v.setPressed(false);
                seeking = false;
                return true;
        }
        // Move and other actions are not handled.
        return false;
    }
}
