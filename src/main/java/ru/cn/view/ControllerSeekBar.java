/*
 * Draws a vertical live mark over the standard seek bar after the bar paints itself.
 * setLivePosition repaints only when the value changes, and setThumbVisible hides the thumb
 * through its alpha.
 */
package ru.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's seek bar: it can hide its thumb when the media is not seekable, and marks the live
 * edge of a timeshifted stream.
 */
public class ControllerSeekBar extends SeekBar {
    private final Paint liveMark = new Paint();
    /** Seconds, in the bar's units; -1 when there is no live edge. */
    private int livePosition = -1;

    public ControllerSeekBar(Context context) {
        this(context, null);
    }

    public ControllerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ControllerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        liveMark.setColor(0xFFFF0000);
        // The mark's width is 2 dp converted to pixels.
        liveMark.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLivePosition(int livePosition) {
        if (this.livePosition != livePosition) {
            this.livePosition = livePosition;
            invalidate();
        }
    }

    public void setThumbVisible(boolean visible) {
        if (getThumb() != null) {
            // mutate() keeps the alpha change on this bar's thumb instead of a drawable state
            // shared with other users of the resource.
            getThumb().mutate().setAlpha(visible ? 255 : 0);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No mark is drawn without a live edge or with a zero range, which also avoids dividing by
        // zero.
        if (livePosition < 0 || getMax() <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The mark sits at a fraction of the padded track, capped at its end: position 30 of max
        // 120 on a 400 px track with 10 px left padding gives x = 110.
        float x = getPaddingLeft() + width * Math.min(1f, (float) livePosition / getMax());
        canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), liveMark);
    }
}
