/*
 * Text view that shows either the wall-clock time as kk:mm:ss shifted by an offset in seconds or,
 * in timer mode, the time elapsed since a start point, prefixed with a minus sign. On attach a
 * ticker runnable redraws the text and reposts itself on the main handler at the next whole second
 * of uptime. Detaching sets a flag that stops the next run. In kids mode the seconds part of an
 * eight-character text gets a separate text appearance.
 */
package ru.cn.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.TimeZone;

import ru.cn.domain.KidsObject;
import ru.onlain.tv.mobile.moe.R;

public class Clock extends CustomFontTextView {
	private Handler mHandler;

	private boolean mTickerStopped = false;
	private Runnable mTicker;
	private boolean isKidsMode = false;

	private boolean mTimerMode = false;
	/**
	 * Reused for every redraw so no new Calendar is created on each tick.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private Calendar mStartTime = Calendar.getInstance();

	/**
	 * Offset in seconds, multiplied by 1000 before it is added to the current millisecond time.
	 */
	private int mOffset = 0;
	private boolean mPaused = false;

	public Clock(Context context, AttributeSet attrs) {
		super(context, attrs);
		isKidsMode = KidsObject.isKidsMode(context);
	}

	private void update() {
		String strFormat;

		long now = System.currentTimeMillis();

		if (!mTimerMode) {
			if (!mPaused) {
				// An offset of 30 shows the time 30 seconds ahead.
				mCalendar.setTimeInMillis(now + mOffset * 1000);
			}
			strFormat = "kk:mm:ss";
		} else {
			if (mPaused) {
				mStartTime.setTimeInMillis(now + mOffset * 1000);
			}
			long diff = now - mStartTime.getTimeInMillis();
			// The elapsed milliseconds are formatted as a UTC time of day, so 90000 ms shows as
			// "-01:30" and 3725000 ms as "-01:02:05".
			mCalendar.setTimeInMillis(diff);
			mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

			strFormat = (diff < 3600000) ? "-mm:ss" : "-kk:mm:ss";
		}

		String text = String.valueOf(DateFormat.format(strFormat, mCalendar));
		SpannableString spannableText = new SpannableString(text);
		// Only the clock format produces eight characters, since timer texts have six or nine;
		// indexes 5 to 8 cover ":ss", e.g. ":56" in "12:34:56".
		if (isKidsMode && text.length() == 8) {
			spannableText.setSpan(new TextAppearanceSpan(getContext(), R.style.style_7f100248), 5, 8,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannableText);
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		mHandler = new Handler();

		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped) return;
				update();
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Aligns to the next whole second of uptime, e.g. now 12345 gives 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// First run draws at once and schedules the rest.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending post is not removed; it runs once more, sees the flag and stops
		// rescheduling.
		mTickerStopped = true;
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setTimerMode(int offset) {
		mTimerMode = true;
		// An offset of 90 puts the start 90 seconds back, so the timer shows "-01:30" and counts
		// up from there.
		mStartTime.setTimeInMillis(System.currentTimeMillis() - offset * 1000);
		mOffset = 0 - offset;
		update();
	}
}
