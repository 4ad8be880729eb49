/*
 * Base key listener that maps the D-pad and Ctrl arrow keys onto overridable
 * keyUp/keyDown/keyLeft/keyRight hooks, and reports whether each key event was consumed while the
 * view is shown.
 */
package ru.cn.tv.stb;

import android.view.KeyEvent;
import android.view.View;

class ListKeyListener implements View.OnKeyListener {

    protected boolean keyUp() {
        return false;
    }

    protected boolean keyDown() {
        return false;
    }

    protected boolean keyLeft() {
        throw null;
    }

    protected boolean keyRight() {
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        // Up and down act on every press, auto-repeats included. Left and right act only on the
        // first press of a hold, so holding them calls the hook once.
        boolean isFirst = isDown && event.getRepeatCount() == 0;

        if (!v.isShown())
            return false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Key releases are always consumed without calling the hook. On a press, the
                // hook's return value decides.
                return !isDown || keyDown();

            case KeyEvent.KEYCODE_DPAD_UP:
                return !isDown || keyUp();

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return !isFirst || keyRight();

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                return !isFirst || keyLeft();
        }
        return false;
    }
}
