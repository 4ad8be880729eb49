/*
 * Forwards every onLayout call to one optional listener, after the base layout has run.
 */
package ru.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that reports each layout, so its callers can read the laid-out line count. */
public class TextViewEx extends TextView {

    public interface OnLayoutListener {
        void onLayout(TextView view);
    }

    private OnLayoutListener onLayoutListener;

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.onLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on each layout pass, changed or not, so the listener reads line counts from the
        // layout that just finished.
        if (onLayoutListener != null) {
            onLayoutListener.onLayout(this);
        }
    }
}
