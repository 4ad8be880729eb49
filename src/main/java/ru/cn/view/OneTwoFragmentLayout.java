/*
 * Layout holding two full-size FrameLayout containers, with ids 1 and 2, that fragments are placed
 * into through a FragmentManager. With MODE_2 and the second fragment shown, onLayout splits the
 * width in half and fixShadow puts a shadow drawable on the first container's right edge.
 * Otherwise both containers are laid out as full-width pages, with currentPage sliding the first
 * one off to the left. The containers exist only after onFinishInflate, and setFragmentManager
 * must come before adding fragments. Every setter updates the shadow and requests a new layout.
 */
package ru.cn.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ru.onlain.tv.mobile.moe.R;

public class OneTwoFragmentLayout extends RelativeLayout {

	public enum Mode {
		MODE_1,
		MODE_2,
	}

	private FrameLayout firstView;
	private FrameLayout secondView;
	private FragmentManager fm;
	private int currentPage = 0;
	private boolean showSecondFragment = false;
	private Mode mode = Mode.MODE_1;
	private Drawable shadowDrawable;

	/**
	 * Used both as the container view ids and as the container ids passed to the fragment
	 * transactions.
	 */
	private int firstViewId = 1;
	private int secondViewId = 2;

	public OneTwoFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void addFragment(int viewId, Fragment fragment) {
		FragmentTransaction ftFr = fm.beginTransaction();
		// replace removes any fragment already in that container.
		ftFr.replace(viewId, fragment);
		ftFr.commit();
	}

	private FrameLayout createAndAddView(int idView) {
		FrameLayout v = new FrameLayout(getContext());
		v.setId(idView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		addView(v);
		return v;
	}

	private void fixShadow() {

		if (firstView != null) {
			if (mode == Mode.MODE_2 && showSecondFragment) {
				firstView.setForeground(shadowDrawable);
			} else {
				firstView.setForeground(null);
			}
		}
	}

	public void addFirstFragment(Fragment fragment) {
		// Color 0 is fully transparent.
		addFirstFragment(fragment, 0);
	}

	public void addFirstFragment(Fragment fragment, int bgColor) {
		firstView.setBackgroundColor(bgColor);
		addFragment(firstViewId, fragment);
	}

	public void addSecondFragment(Fragment fragment) {
		addFragment(secondViewId, fragment);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public Mode getMode() {
		return mode;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor no containers are created, so firstView stays null; fixShadow
		// checks for that.
		if (isInEditMode()) {
			return;
		}
		firstView = createAndAddView(firstViewId);
		secondView = createAndAddView(secondViewId);
		shadowDrawable = getResources().getDrawable(R.drawable.drawable_7f080346);
		// Fills the right edge vertically so the shadow sits along the split line.
		firstView.setForegroundGravity(Gravity.FILL_VERTICAL | Gravity.RIGHT);
		fixShadow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (isInEditMode()) {
			super.onLayout(changed, l, t, r, b);
			return;
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		if (mode != Mode.MODE_1 && showSecondFragment) {
			// With width 1000 the first container spans 0 to 500 and the second 500 to 1000.
			int separatePos = width / 2;

			// OR-ing EXACTLY with the size builds the same spec as MeasureSpec.makeMeasureSpec for
			// sizes within the size mask.
			firstView.measure(MeasureSpec.EXACTLY | separatePos, MeasureSpec.EXACTLY | height);
			firstView.layout(0, 0, separatePos, height);

			secondView.measure(MeasureSpec.EXACTLY | (width - separatePos), MeasureSpec.EXACTLY | height);
			secondView.layout(separatePos, 0, width, height);

		} else {
			// Width 1000 on page 0 puts the first container at 0 to 1000 and the second at zero
			// width at 1000; on page 1 the first moves to -1000 to 0 and the second fills 0 to
			// 1000.
			int firstLeft = 0 - currentPage * width;
			int firstRight = firstLeft + width;

			firstView.measure(MeasureSpec.EXACTLY | (firstRight - firstLeft), MeasureSpec.EXACTLY | height);
			firstView.layout(firstLeft, 0, firstRight, height);

			secondView.measure(MeasureSpec.EXACTLY | (width - firstRight), MeasureSpec.EXACTLY | height);
			secondView.layout(firstRight, 0, width, height);
		}
	}

	public void setCurrentPage(int position) {
		currentPage = position;
		fixShadow();

		requestLayout();
	}

	public void setFragmentManager(FragmentManager fm) {
		this.fm = fm;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		fixShadow();

		requestLayout();
	}

	public void showSecondFragment(boolean showSecondFragment) {
		this.showSecondFragment = showSecondFragment;
		fixShadow();

		requestLayout();
	}
}
