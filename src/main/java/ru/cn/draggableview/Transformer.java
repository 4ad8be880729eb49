/*
 * Turns the two drag offsets into view bounds: computeOffsets derives them from the first view's
 * position, updateViews measures and lays out each container from them, and the distance getters
 * tell the scroller how far the first view must move to maximize, minimize or close. Sizes and
 * margins come from the setters and are read on every call.
 */
package ru.cn.draggableview;

import android.view.View;

/**
 * Places DraggableView's containers for the current drag offsets. Vertical offset 0 is the first
 * view maximized at the top, 1 minimized in the bottom-right corner; horizontal offset 0 is the
 * minimized place and 2 the first view slid out past the left edge (closed). The second slot sits
 * below the first view and fades as it goes down; the third slot is shown over the second.
 */
class Transformer {
    private final View parent;
    private final View firstView;
    private View secondView, thirdView;
    private boolean secondViewVisible = true, thirdViewVisible = true;
    private int minWidth, minHeight, maxWidth, maxHeight;
    private int marginRight, marginBottom;
    private float horizontalDragOffset, verticalDragOffset;
    private DraggableView.DragOrientation dragOrientation = DraggableView.DragOrientation.ORIENTATION_UNSPEC;

    Transformer(View parent, View firstView, View secondView, View thirdView) {
        this.parent = parent;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    private int fullWidth() {
        // A positive maxWidth caps the width; 0 means the parent's full width.
        return maxWidth > 0 ? Math.min(maxWidth, parent.getWidth()) : parent.getWidth();
    }

    /** Without the second slot the maximized first view fills the parent. */
    private int fullHeight() {
        if (!secondViewVisible)
            return parent.getHeight();
        // Otherwise a 16:9 box: with a 1080 px wide parent and no maxHeight it is 1080 * 9 / 16 =
        // 607 px.
        return maxHeight > 0 ? Math.min(maxHeight, parent.getHeight()) : fullWidth() * 9 / 16;
    }

    private int minimizedLeft() {
        // With a 1080 px parent, marginRight 16 and minWidth 320, the minimized view starts at x
        // 744.
        return parent.getWidth() - marginRight - minWidth;
    }

    private int minimizedTop() {
        return parent.getHeight() - marginBottom - minHeight;
    }

    /** Half the way from the minimized place to fully out past the left edge. */
    private float horizontalUnit() {
        // At least 1 so the division in computeOffsets never divides by zero; in the example above
        // it is (744 + 320) / 2 = 532.
        return Math.max(1, minimizedLeft() + minWidth) / 2.0f;
    }

    private int left() {
        // At horizontal offset 2 the example gives 744 - 2 * 532 = -320, putting the right edge at
        // the parent's left edge.
        return Math.round(minimizedLeft() * verticalDragOffset - horizontalDragOffset * horizontalUnit());
    }

    private int top() {
        return Math.round(minimizedTop() * verticalDragOffset);
    }

    /** Offsets from the first view's position, as the scroller moves it. */
    void computeOffsets(float x, float y) {
        int bottom = minimizedTop();
        // A horizontal drag keeps the view minimized, and a parent too short for the minimized
        // view also counts as fully down.
        verticalDragOffset = dragOrientation == DraggableView.DragOrientation.ORIENTATION_HORIZONTAL || bottom <= 0
                ? 1.0f : clamp(y / bottom, 0.0f, 1.0f);
        // Horizontal movement counts only once fully minimized; x 212 in the example gives (744 -
        // 212) / 532 = 1.
        horizontalDragOffset = verticalDragOffset == 1.0f && dragOrientation != DraggableView.DragOrientation.ORIENTATION_VERTICAL
                ? clamp((minimizedLeft() - x) / horizontalUnit(), 0.0f, 2.0f) : 0.0f;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    void updateViews() {
        float f = verticalDragOffset;
        // Interpolates from full to minimized size: at offset 0.5 the example width is 1080 + (320
        // - 1080) * 0.5 = 700.
        int width = Math.round(fullWidth() + (minWidth - fullWidth()) * f);
        int height = Math.round(fullHeight() + (minHeight - fullHeight()) * f);
        int left = left();
        int top = top();
        place(firstView, left, top, width, height);

        View below = secondViewVisible ? secondView : null;
        View over = thirdViewVisible ? thirdView : null;
        // A slot whose view is hidden matches neither below nor over, so it goes GONE; a shown
        // slot fades out and disappears once fully minimized.
        for (View view : new View[]{secondView, thirdView}) {
            boolean shown = view == below || view == over;
            view.setVisibility(shown && f < 1.0f ? View.VISIBLE : View.GONE);
            if (shown) {
                view.setAlpha(1.0f - f);
                // Both slots take the same rectangle under the first view's full-size area and
                // move down with it.
                place(view, 0, fullHeight() + top, parent.getWidth(), parent.getHeight() - fullHeight());
            }
        }
    }

    private static void place(View view, int left, int top, int width, int height) {
        // Negative sizes, possible when margins exceed the parent, are clamped to 0 for both
        // measure and layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
        view.layout(left, top, left + Math.max(0, width), top + Math.max(0, height));
    }

    int getXDistanceToMaximize() {
        return -(int) firstView.getX();
    }

    int getYDistanceToMaximize() {
        return -(int) firstView.getY();
    }

    int getXDistanceToMinimize() {
        return minimizedLeft() - (int) firstView.getX();
    }

    int getYDistanceToMinimize() {
        return minimizedTop() - (int) firstView.getY();
    }

    int getXDistanceToClose() {
        return -minWidth - (int) firstView.getX();
    }

    int getYDistanceToClose() {
        // The same target as minimizing, since closing slides left at the minimized height.
        return minimizedTop() - (int) firstView.getY();
    }

    float getHorizontalDragOffset() {
        return horizontalDragOffset;
    }

    void setHorizontalDragOffset(float offset) {
        horizontalDragOffset = offset;
    }

    float getVerticalDragOffset() {
        return verticalDragOffset;
    }

    void setVerticalDragOffset(float offset) {
        // Set directly; it takes effect on the next updateViews.
        verticalDragOffset = offset;
    }

    void setDragOrientation(DraggableView.DragOrientation orientation) {
        dragOrientation = orientation;
    }

    void setSecondView(View view) {
        secondView = view;
    }

    void setThirdView(View view) {
        thirdView = view;
    }

    void setSecondViewVisible(boolean visible) {
        secondViewVisible = visible;
        // The slot's visibility changes fullHeight, so the layout must run again.
        parent.requestLayout();
    }

    void setThirdViewVisible(boolean visible) {
        thirdViewVisible = visible;
        parent.requestLayout();
    }

    int getMinWidth() {
        return minWidth;
    }

    void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    int getMinHeight() {
        return minHeight;
    }

    void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }
}
