/*
 * Draws a circular countdown-style indicator: a filled disc, a white ring arc that sweeps
 * clockwise from the top, and a number centred inside. setProgress sets a target angle, and onDraw
 * moves the drawn angle toward it at degreesPerSecond, measured by elapsed uptime. onDraw keeps
 * calling invalidate until the angle catches up. lastFrameTime is shared by setProgress,
 * onVisibilityChanged and onDraw, so idle or hidden time is not counted as animation time.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public final class CircularProgressView extends View {
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint();

    /**
     * Inset by one scaled pixel from the padding in onSizeChanged; it stays empty until the first
     * size change, so nothing visible is drawn before layout.
     */
    private RectF arcBounds = new RectF();
    private long lastFrameTime = 0L;
    private float currentAngle = 0f;
    private float targetAngle = 0f;
    /**
     * Sweep speed for the arc; setMax replaces it so that a full 360-degree circle takes max
     * seconds.
     */
    private float degreesPerSecond = 230f;

    private boolean needsReset = false;
    private int digit;

    private final DensityScaler scaler;

    public CircularProgressView(Context context) {
        super(context);
        scaler = DensityScaler.from(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred diameter of 28 scaler units, plus padding, used whenever the parent does not
        // fix the size.
        final int size = scaler.toPx(28);

        final int horizontalPadding = size + getPaddingLeft() + getPaddingRight();
        final int verticalPadding = size + getPaddingTop() + getPaddingBottom();

        int width, height;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width follows the same three cases as height: exact size as given, AT_MOST capped at the
        // preferred size, otherwise the preferred size.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(horizontalPadding, widthSize);
        } else {
            width = horizontalPadding;
        }

        // An exact height is taken as given, keeping the view's height tied to its parent's
        // constraint.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(verticalPadding, heightSize);
        } else {
            height = verticalPadding;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();

        // The one-pixel inset matches the stroke width set below, so the ring is not clipped at
        // the view edges.
        arcBounds = new RectF(paddingLeft + scaler.toPx(1), paddingTop + scaler.toPx(1),
                w - paddingRight - scaler.toPx(1), h - paddingBottom - scaler.toPx(1));

        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(scaler.toPx(1));

        backgroundPaint.setColor(0x88000000);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(scaler.toPx(4));

        invalidate();
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Restarting the frame clock on becoming visible stops the next onDraw from adding the
            // whole hidden interval as a single large sweep.
            lastFrameTime = SystemClock.uptimeMillis();
        }
    }

    public final void setDigit(int digit) {
        this.digit = digit;
    }

    public final void setMax(float max) {
        // Zero or negative values are ignored, which also avoids dividing by zero. For example,
        // max 5 gives 72 degrees per second.
        if (max > 0) {
            degreesPerSecond = 360f / max;
        }
    }

    public final void setProgress(float percent) {
        // reset logic
        if (needsReset) {
            currentAngle = 0;
            needsReset = false;
        }
        // Clamped to 0..1, so 1.4 becomes 1 and a target of 360 degrees.
        if (percent > 1f) {
            percent = 1f;
        } else if (percent < 0f) {
            percent = 0f;
        }
        // An unchanged target returns early, leaving the running animation and its clock
        // untouched.
        if (percent * 360f == targetAngle) {
            return;
        }
        // on stopped progress
        if (currentAngle == targetAngle) {
            lastFrameTime = SystemClock.uptimeMillis();
        }
        targetAngle = percent * 360f;
        targetAngle = Math.min(targetAngle, 360);
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(arcBounds, backgroundPaint);
        boolean shouldInvalidate = false;
        // advance the arc towards the target angle based on elapsed time
        if (currentAngle != targetAngle) {
            long frameDelta = SystemClock.uptimeMillis() - lastFrameTime;
            // For example, 16 ms at 230 degrees per second advances the arc about 3.68 degrees.
            float deltaAngle = frameDelta / 1000f * degreesPerSecond;
            currentAngle += deltaAngle;
            // Progress only grows by adding time, so if the target dropped below the current
            // angle, this min snaps the arc straight down to it.
            currentAngle = Math.min(currentAngle, targetAngle);
            lastFrameTime = SystemClock.uptimeMillis();
            shouldInvalidate = true;
        }
        float drawAngle = currentAngle;
        // The layout editor shows a full ring, since no animation runs there.
        if (isInEditMode()) drawAngle = 360f;
        canvas.drawArc(arcBounds, -90f, drawAngle, false, progressPaint);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(scaler.toPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        int xPos = (int) (arcBounds.centerX());
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the glyphs vertically in the ring.
        int yPos = (int) (arcBounds.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2));
        String text = String.valueOf(digit);
        canvas.drawText(text, xPos, yPos, textPaint);
        // Asking for another frame only while the arc is still moving ends the redraw loop once it
        // reaches the target.
        if (shouldInvalidate) {
            invalidate();
        }
    }
}
