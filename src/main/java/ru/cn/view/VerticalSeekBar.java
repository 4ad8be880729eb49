/*
 * Seek bar drawn upright by rotating a horizontal one. onMeasure and onSizeChanged swap width and
 * height before calling the base class, and onDraw rotates the canvas so the horizontal track runs
 * from bottom to top. The thumb is placed by hand from the progress on each draw, and touches map
 * the Y coordinate to progress with the top at the maximum. setThumb must have been called with a
 * drawable before drawing, since the thumb position is computed from it.
 */
package ru.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class VerticalSeekBar extends AppCompatSeekBar {

	private Drawable thumbDrawable;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateThumbPosition() {
		Rect progressDrawableRect = getProgressDrawable().getBounds();
		Rect initialThumbBounds = thumbDrawable.getBounds();

		// Places the thumb along the unrotated track, e.g. left 10, width 200, progress 25 of 100
		// gives 60.
		int thumbLeft = progressDrawableRect.left + progressDrawableRect.width() * getProgress() / getMax() ;
		int thumbTop = initialThumbBounds.top ;

		thumbDrawable.setBounds(thumbLeft, thumbTop, thumbLeft + thumbDrawable.getIntrinsicWidth(), initialThumbBounds.bottom) ;
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting by the height maps the track's start to the bottom
		// of the view.
		c.rotate(-90);
		c.translate(-getHeight(),0);
		updateThumbPosition() ;

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
										  int heightMeasureSpec) {
		// The specs are passed swapped so the base class measures a horizontal bar, and the result
		// is swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Inverts Y because the top is the maximum, e.g. max 100, height 400, y 100 gives
				// 75; touches outside the view produce values that setProgress clamps.
				setProgress(getMax() - (int) ( getMax() * event.getY() / getHeight()));
				Log.i("Progress",getProgress()+"");
				// Passes the size through the swapped onSizeChanged again so the base class is
				// given the rotated dimensions after the progress change.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		// Kept so updateThumbPosition can move the thumb itself.
		thumbDrawable = thumb;
	}
}
