/*
 * Computes a span count from the measured width and a column width in pixels, then hands it to the
 * listener. Applying the count to a grid is left to that listener.
 */
package ru.cn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A grid list that works out how many columns of the given width (dp) fit its width. */
public class AutoFitRecyclerView extends RecyclerView {

    public interface OnMeasureListener {
        void onSpanCount(int spanCount);
    }

    private int columnWidth;
    private OnMeasureListener onMeasureListener;

    public AutoFitRecyclerView(Context context) {
        super(context);
    }

    /** The layout may give the column width as android:columnWidth. */
    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        // getDimensionPixelSize already yields pixels; a missing attribute gives 0, which turns
        // the span report off.
        columnWidth = array.getDimensionPixelSize(0, 0);
        array.recycle();
    }

    public void setColumnWidth(int columnWidthDp) {
        this.columnWidth = Math.round(columnWidthDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.onMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0 && onMeasureListener != null) {
            // Division rounds down but never goes below one column: at density 2, 100 dp columns
            // are 200 px, so 1000 px gives 5 and 150 px gives 1. This runs on every measure pass.
            onMeasureListener.onSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
        }
    }
}
