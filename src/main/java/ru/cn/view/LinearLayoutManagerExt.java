package ru.cn.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * LinearLayoutManager that keeps focus from leaving the list to the right once the last item is
 * focused; all other focus and layout handling goes to the base class unchanged.
 */
public class LinearLayoutManagerExt extends LinearLayoutManager {


	public LinearLayoutManagerExt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public LinearLayoutManagerExt(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	protected int getExtraLayoutSpace(RecyclerView.State state) {
		return super.getExtraLayoutSpace(state);
	}

	@Override
	public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return super.onFocusSearchFailed(focused, direction, recycler, state);
	}

	@Override
	public View onInterceptFocusSearch(View focused, int direction) {
		// Adapter position of the focused child, compared with the last index below.
		int position = getPosition(focused);
		int numItems = getItemCount();

		// Returning the focused view makes it the search result, so the focus search ends on the
		// current item.
		if ((position == numItems - 1) && (direction == View.FOCUS_RIGHT)){
			// Keep focus on the last item when moving right
			return  focused;
		} else
			return super.onInterceptFocusSearch(focused, direction);
	}
}
