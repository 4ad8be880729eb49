/*
 * A FrameLayout that builds three child frames for fragments and lets the user drag the first one
 * between a maximized place, a minimized place and a closed position reached by moving sideways.
 * Touches that start on the first view go to a GestureDetector, which turns them into scrolls,
 * flings and taps. Scrolls move the view through a Transformer, which derives a horizontal and a
 * vertical offset and lays out all three frames. Animated moves run a Scroller that computeScroll
 * steps frame by frame. Every position change ends in dispatchOffsetChanged, which tells the
 * listener the offsets and any resting state reached. onFinishInflate must have built the
 * transformer before any method that uses it runs.
 */
package ru.cn.draggableview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A layout allowing to reorganize the views it contains like Youtube application
 *
 * @attr R.styleable#draggable_view_first_view_margin_right
 * @attr R.styleable#draggable_view_first_view_margin_bottom
 * @attr R.styleable#draggable_view_first_view_min_height
 * @attr R.styleable#draggable_view_first_view_min_width
 */
public class DraggableView extends FrameLayout {
    /**
     * Ids set on the three child frames; addFragment uses them as the container ids for fragment
     * transactions.
     */
    private int firstViewId = 1;
    private int secondViewId = 2;
    private int thirdViewId = 3;
    /**
     * Read from XML in the constructor and given to the transformer once at inflation.
     * shiftBottomMargin adds to marginBottom and never changes it.
     */
    private int marginBottom, marginRight;
    private int firstViewMinHeight, firstViewMinWidth;
    private int firstViewMaxHeight, firstViewMaxWidth;
    private View firstView, secondView, thirdView;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Set by each animated maximize, minimize or close. While the scroller is still running,
     * isMinimized, isMaximized and isClosed use it to count the target state as already reached.
     */
    private ScrollerDirection scrollerDirection;
    private DraggableViewListener listener;
    /**
     * Keeps the child frames and the transformer from being built twice if onFinishInflate runs
     * again.
     */
    private boolean inflated = false;
    /**
     * Last offsets sent to the listener. -1 lies outside the 0..2 and 0..1 ranges the listener
     * documents, so the first dispatch always counts as a change.
     */
    private float lastOffsetX = -1.0f;
    private float lastOffsetY = -1.0f;
    /**
     * Orientation of the current drag. It is cleared on each down and whenever a resting state is
     * reported. onFling, a cancelled gesture and configuration changes read it to choose where to
     * settle.
     */
    private DragOrientation dragOrientation = DragOrientation.ORIENTATION_UNSPEC;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each gesture picks its orientation anew. Stopping a running animation lets the
            // finger take over from the view's current place.
            dragOrientation = DragOrientation.ORIENTATION_UNSPEC;
            if (!scroller.isFinished())
                scroller.forceFinished(true);
            // Returning true for the down is what makes the detector go on to report scrolls and
            // flings for this gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A view locked in the maximized place stays there and leaves the gesture to its
            // children.
            if (lockedInMax) {
                return false;
            }
            // The first move picks the orientation: vertical from the maximized view, horizontal
            // from the minimized one; a horizontal move off the minimized view is its children's.
            // The finger then moves the first view.
            if (dragOrientation == DragOrientation.ORIENTATION_UNSPEC) {
                if (!isMinimized() && Math.abs(distanceX) > Math.abs(distanceY)) {
                    return false;
                }
                dragOrientation = isMinimized() ? DragOrientation.ORIENTATION_HORIZONTAL : DragOrientation.ORIENTATION_VERTICAL;
                transformer.setDragOrientation(dragOrientation);
            }
            // The target is the view's position minus the scroll distance. For example, y = 300
            // with distanceY = 20 (finger moved up 20 px) gives a target y of 280. The transformer
            // turns this into offsets and relayouts.
            transformer.computeOffsets(firstView.getX() - distanceX, firstView.getY() - distanceY);
            transformer.updateViews();
            dispatchOffsetChanged();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isMinimized()) {
                // Flings count only above 1300 px/s along the gesture's orientation. When
                // minimized, a fast left swipe closes and a fast right swipe returns to the
                // minimized place. Otherwise, a fast upward swipe maximizes and a fast downward
                // one minimizes.
                if (dragOrientation == DragOrientation.ORIENTATION_HORIZONTAL && velocityX <= -1300) {
                    close(true);
                    return true;
                }
                if (dragOrientation == DragOrientation.ORIENTATION_HORIZONTAL && velocityX >= 1300) {
                    minimize(true);
                    return true;
                }
            }
            else {
                if (dragOrientation == DragOrientation.ORIENTATION_VERTICAL && velocityY <= -1300) {
                    maximize(true);
                    return true;
                }
                if (dragOrientation == DragOrientation.ORIENTATION_VERTICAL && velocityY >= 1300) {
                    minimize(true);
                    return true;
                }
            }
            // Slower flings are not consumed, so onTouchEvent settles the view by its position on
            // release.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With no listener, taps are not consumed.
            if (listener != null) {
                return listener.dragViewClicked();
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                return listener.dragViewDoubleClicked();
            }
            return false;
        }
    };

    private boolean firstViewIsCaptured = false;
    private boolean lockedInMax = false;
    private Transformer transformer;
    private FragmentManager fm;

    /**
     * Possible drag orientation for the DraggableView.
     *
     * @see #minimize(boolean)
     * @see #maximize(boolean)
     * @see #close(boolean)
     */
    public enum DragOrientation {
        ORIENTATION_VERTICAL, ORIENTATION_HORIZONTAL, ORIENTATION_UNSPEC
    }

    private enum ScrollerDirection {
        MAXIMIZE, MINIMIZE, CLOSE
    }

    /**
     * An interface to get notified when interesting events occur.
     */
    public interface DraggableViewListener {

        /**
         * Called when the offset of the  draggable view is changed
         *
         * @param horizontalOffset The horizontal offset, normalized to be between 0 and 2.0 included
         * @param verticalOffset   The vertical offset, normalized to be between 0 and 1.0 included
         */
        void offsetChanged(float horizontalOffset, float verticalOffset);

        /**
         * Called when the drag view is clicked.
         *
         * @return true if the event is consumed, false otherwise
         */
        boolean dragViewClicked();

        /**
         * Called when the drag view is clicked twice.
         *
         * @return true if the event is consumed, false otherwise
         */
        boolean dragViewDoubleClicked();

        /**
         * Called when the view is maximized.
         */
        void maximized();

        /**
         * Called when the view is minimized.
         */
        void minimized();

        /**
         * Called when the view is closed.
         */
        void closed();
    }

    /**
     * Create DraggableView from xml.
     *
     * @param context the context
     */
    public DraggableView(Context context, AttributeSet atts) {
        super(context, atts);

        // Every dimension defaults to 0 when the attribute is absent. getDimension returns a
        // float, which is truncated to whole pixels.
        TypedArray ta = getContext().obtainStyledAttributes(atts, R.styleable.draggable_view);

        marginRight = (int) ta.getDimension(R.styleable.draggable_view_first_view_margin_right, 0);
        marginBottom = (int) ta.getDimension(R.styleable.draggable_view_first_view_margin_bottom, 0);
        firstViewMinWidth = (int) ta.getDimension(R.styleable.draggable_view_first_view_min_width, 0);
        firstViewMinHeight = (int) ta.getDimension(R.styleable.draggable_view_first_view_min_height, 0);
        firstViewMaxWidth = (int) ta.getDimension(R.styleable.draggable_view_first_view_max_width, 0);
        firstViewMaxHeight = (int) ta.getDimension(R.styleable.draggable_view_first_view_max_height, 0);

        ta.recycle();

        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press off, holding the finger still and then dragging still comes through as a
        // scroll.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);
    }

    /**
     * Hit test uses the view's position and measured size, with edges included. A view at x = 100
     * with width 200 covers x from 100 to 300.
     */
    private static boolean isViewUnder(View view, float x, float y) {
        float viewLeft = view.getX();
        float viewRight = viewLeft + view.getMeasuredWidth();
        float viewTop = view.getY();
        float viewBottom = viewTop + view.getMeasuredHeight();
        return (x >= viewLeft && x <= viewRight) && (y >= viewTop && y <= viewBottom);
    }

    private void dispatchOffsetChanged() {
        float offsetX = transformer.getHorizontalDragOffset();
        float offsetY = transformer.getVerticalDragOffset();
        // The listener hears only real changes. Resting states are found by exact offsets:
        // vertical 0 is maximized, vertical 1 with horizontal 0 is minimized, vertical 1 with
        // horizontal at least 2 is closed. These checks, and the orientation reset that follows
        // each one, run only when a listener is set.
        if (lastOffsetX != offsetX || lastOffsetY != offsetY) {
            lastOffsetX = offsetX;
            lastOffsetY = offsetY;
            if (listener != null) {
                listener.offsetChanged(offsetX, offsetY);
                if (offsetY == 0.0f) {
                    listener.maximized();
                    dragOrientation = DragOrientation.ORIENTATION_UNSPEC;
                }
                else if (offsetY == 1.0f && offsetX == 0.0f) {
                    listener.minimized();
                    dragOrientation = DragOrientation.ORIENTATION_UNSPEC;
                }
                else if (offsetY == 1.0f && offsetX >= 2.0f) {
                    listener.closed();
                    dragOrientation = DragOrientation.ORIENTATION_UNSPEC;
                }
            }
        }
    }

    /**
     * Needs setFragmentManager and inflation first. replace swaps out any fragment already in that
     * frame, and commit schedules the transaction rather than running it at once.
     */
    private void addFragment(int viewId, Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(viewId, fragment);
        ft.commit();
    }

    public void addFirstFragment(Fragment fragment, int color) {
        firstView.setBackgroundColor(color);
        addFragment(firstViewId, fragment);
    }

    public void addSecondFragment(Fragment fragment) {
        addFragment(secondViewId, fragment);
    }

    /**
     * Swap only changes which frames the transformer treats as second and third. true exchanges
     * them and false restores the creation order. No relayout is requested here.
     */
    public void Swap(boolean status) {
        if (status) {
            transformer.setSecondView(thirdView);
            transformer.setThirdView(secondView);
        }
        else {
            transformer.setSecondView(secondView);
            transformer.setThirdView(thirdView);
        }
    }

    /**
     * Each new frame fills the layout and is added after the earlier ones, so FrameLayout draws it
     * above them.
     */
    private View createAndAddView(int viewId) {
        final View view = new FrameLayout(getContext());
        view.setId(viewId);
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor nothing is built, and the other overrides check isInEditMode before
        // touching the transformer.
        if (isInEditMode()) {
            return;
        }

        if (!inflated) {
            inflated = true;
            firstView = createAndAddView(firstViewId);
            secondView = createAndAddView(secondViewId);
            thirdView = createAndAddView(thirdViewId);
            // Until this runs, transformer is null, so public methods that use it must not be
            // called before inflation.
            transformer = new Transformer(this, firstView, secondView, thirdView);
            transformer.setMinWidth(firstViewMinWidth);
            transformer.setMinHeight(firstViewMinHeight);
            transformer.setMaxHeight(firstViewMaxHeight);
            transformer.setMaxWidth(firstViewMaxWidth);
            transformer.setMarginRight(marginRight);
            transformer.setMarginBottom(marginBottom);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation ends. Until then each frame applies
        // the scroller's position, reports it, and postInvalidate requests the next frame.
        if (!isInEditMode() && scroller.computeScrollOffset()) {
            float y = scroller.getCurrY();
            float x = scroller.getCurrX();

            transformer.computeOffsets(x, y);
            transformer.updateViews();
            dispatchOffsetChanged();

            postInvalidate();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation in mid-drag snaps to the nearest resting state without animation. A vertical
        // drag splits at vertical offset 0.5, and a horizontal drag closes above horizontal offset
        // 0.5. With no orientation set, nothing moves.
        if (dragOrientation == DragOrientation.ORIENTATION_VERTICAL) {
            if (isAboveTheMiddle()) {
                maximize(false);
            }
            else {
                minimize(false);
            }
        }
        else if (dragOrientation == DragOrientation.ORIENTATION_HORIZONTAL) {
            if (isLeftTheMiddle()) {
                close(false);
            }
            else {
                minimize(false);
            }
        }
    }

    /**
     * The duration is a fixed 250 ms whatever the distance.
     */
    private int computeDuration(int distance) {
        return 250;
    }

    private boolean isAboveTheMiddle() {
        // For example, a vertical offset of 0.3 counts as above the middle and settles maximized,
        // while 0.7 settles minimized.
        return transformer.getVerticalDragOffset() < 0.5f;
    }

    /**
     * @return true if the draggable view is entirely minimized, false otherwise.
     */
    public boolean isMinimized() {
        // For example, during a close animation started from the minimized place, the vertical
        // offset stays 1 but the running scroller's direction is CLOSE, so this returns false.
        return transformer.getVerticalDragOffset() == 1.0f && (scroller.isFinished() || scrollerDirection == ScrollerDirection.MINIMIZE);
    }

    /**
     * @return true if the draggable view is entirely maximized, false otherwise.
     */
    public boolean isMaximized() {
        return transformer.getVerticalDragOffset() == 0.0f && (scroller.isFinished() || scrollerDirection == ScrollerDirection.MAXIMIZE);
    }

    public boolean isLeftTheMiddle() {
        // The horizontal offset runs from 0 to 2, so anything past 0.5 settles closed on release.
        return transformer.getHorizontalDragOffset() > 0.5;
    }

    /**
     * @return true if the draggable view is entirely closed, false otherwise.
     */
    public boolean isClosed() {
        // Any horizontal offset past 1 counts as closed once the scroller stops, or at once while
        // a close animation runs.
        return transformer.getHorizontalDragOffset() > 1.0f && (scroller.isFinished() || scrollerDirection == ScrollerDirection.CLOSE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (isInEditMode()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The transformer places all three frames itself, so FrameLayout's own layout runs only in
        // the editor.
        transformer.updateViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The non-short-circuit | still lets FrameLayout see the event. While minimized, every
        // touch is taken from the children and handled in onTouchEvent.
        boolean intercept = super.onInterceptTouchEvent(ev) | isMinimized();

        float x = ev.getX(0);
        float y = ev.getY(0);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves reach the detector only for gestures that began on the first view. Once
                // onScroll consumes one, the gesture is intercepted and later events arrive in
                // onTouchEvent.
                if (firstViewIsCaptured) {
                    intercept |= gestureDetector.onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // The down is fed to the detector here, since it is not intercepted and the
                // detector needs it to measure later scrolls.
                firstViewIsCaptured = isViewUnder(firstView, x, y);
                if (firstViewIsCaptured) {
                    gestureDetector.onTouchEvent(ev);
                }
                break;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A closed view takes no new gesture, so touches pass to views beneath it; the swipe that
        // closes it goes on to its release.
        if (isClosed() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return false;
        }

        boolean handled = false;

        // Only gestures that began on the first view reach the detector.
        if (firstViewIsCaptured) {
            handled = gestureDetector.onTouchEvent(event);
        }

        if (!handled) {
            final int action = event.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_UP:
                    // On release without a consumed fling, the view settles by position. When
                    // minimized, a horizontal offset over 0.5 closes and anything less returns to
                    // the minimized place. Otherwise the view maximizes above vertical offset 0.5
                    // and minimizes below it.
                    if (isMinimized()) {
                        if (isLeftTheMiddle()) {
                            close(true);
                        }
                        else {
                            minimize(true);
                        }
                    }
                    else if (isAboveTheMiddle()) {
                        maximize(true);
                    }
                    else {
                        minimize(true);
                    }
                    break;
                // ACTION_UP is 1 and ACTION_CANCEL is 3, so this label equals 3 and matches a
                // cancelled gesture. That case jumps without animation, choosing the target by
                // drag orientation.
                case MotionEvent.ACTION_UP | MotionEvent.ACTION_CANCEL:
                    if (dragOrientation == DragOrientation.ORIENTATION_VERTICAL) {
                        if (isAboveTheMiddle()) {
                            maximize(false);
                        }
                        else {
                            minimize(false);
                        }
                    }
                    else if (dragOrientation == DragOrientation.ORIENTATION_HORIZONTAL) {
                        if (isLeftTheMiddle()) {
                            close(false);
                        }
                        else {
                            minimize(false);
                        }
                    }
                    break;
            }
        }

        return handled;
    }

    /**
     * While locked, onScroll neither moves the view nor sets an orientation, so flings do nothing
     * either. Taps still reach the listener.
     */
    public void lockInMax(boolean status) {
        lockedInMax = status;
    }

    /**
     * Make the DraggableView appears.
     *
     * @param animate true to play an animation, false to directly jump to maximized position instead
     */
    public void maximize(boolean animate) {
        if (animate) {
            // The scroller runs from the view's current position by the distance the transformer
            // reports. invalidate starts the computeScroll chain that applies each frame.
            transformer.setDragOrientation(DragOrientation.ORIENTATION_VERTICAL);
            int startX = (int) firstView.getX();
            int startY = (int) firstView.getY();
            int dx = transformer.getXDistanceToMaximize();
            int dy = transformer.getYDistanceToMaximize();
            int duration = computeDuration((int) Math.sqrt(dx * dx + dy * dy));
            scrollerDirection = ScrollerDirection.MAXIMIZE;
            scroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
        else {
            // Jumping sets offsets (0, 0) at once. If they changed, the listener gets
            // offsetChanged and maximized.
            transformer.setHorizontalDragOffset(0.0f);
            transformer.setVerticalDragOffset(0.0f);
            transformer.updateViews();
            dispatchOffsetChanged();
        }
    }

    /**
     * Minimize the DraggableView.
     *
     * @param animate true to play an animation, false to directly jump to minimized position  instead
     */
    public void minimize(boolean animate) {
        if (animate) {
            // From vertical offset 1, for example after a sideways drag was released short of
            // closing, the view goes back horizontally. From anywhere else it moves vertically.
            if (transformer.getVerticalDragOffset() == 1.0f) {
                transformer.setDragOrientation(DragOrientation.ORIENTATION_HORIZONTAL);
            }
            else {
                transformer.setDragOrientation(DragOrientation.ORIENTATION_VERTICAL);
            }
            int startX = (int) firstView.getX();
            int startY = (int) firstView.getY();
            int dx = transformer.getXDistanceToMinimize();
            int dy = transformer.getYDistanceToMinimize();
            int duration = computeDuration((int) Math.sqrt(dx * dx + dy * dy));
            scrollerDirection = ScrollerDirection.MINIMIZE;
            scroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
        else {
            // Jumping sets offsets (0, 1). If they changed, the listener gets offsetChanged and
            // minimized.
            transformer.setHorizontalDragOffset(0.0f);
            transformer.setVerticalDragOffset(1.0f);
            transformer.updateViews();
            dispatchOffsetChanged();
        }
    }

    /**
     * Close the DraggableView.
     *
     * @param animate true to play an animation, false to directly jump to the closed position instead
     */
    public void close(boolean animate) {
        if (animate) {
            // No orientation is set here, so the transformer keeps the one from the last gesture
            // or animation.
            int startX = (int) firstView.getX();
            int startY = (int) firstView.getY();
            int dx = transformer.getXDistanceToClose();
            int dy = transformer.getYDistanceToClose();
            int duration = computeDuration((int) Math.sqrt(dx * dx + dy * dy));
            scrollerDirection = ScrollerDirection.CLOSE;
            scroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
        else {
            // Jumping sets offsets (2, 1), which dispatchOffsetChanged reports as closed.
            transformer.setHorizontalDragOffset(2.0f);
            transformer.setVerticalDragOffset(1.0f);
            transformer.updateViews();
            dispatchOffsetChanged();
        }
    }

    public void setSecondViewVisible(boolean visible) {
        // The transformer applies visibility to whichever frame it holds in that slot, so the
        // result follows any Swap.
        transformer.setSecondViewVisible(visible);
    }

    public void setThirdViewVisible(boolean visible) {
        transformer.setThirdViewVisible(visible);
    }

    public int getFirstViewMinHeight() {
        return transformer.getMinHeight();
    }

    /**
     * Only the transformer's value changes. The XML value read in the constructor stays as it was.
     */
    public void setFirstViewMinHeight(int minHeight) {
        transformer.setMinHeight(minHeight);
    }

    public int getFirstViewMinWidth() {
        return transformer.getMinWidth();
    }

    public void setFirstViewMinWidth(int minWidth) {
        transformer.setMinWidth(minWidth);
    }

    /**
     * May be null; every callback site checks before calling.
     */
    public void setListener(DraggableViewListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before addFirstFragment or addSecondFragment.
     */
    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void shiftBottomMargin(int dyMarginBottom) {
        // The shift is relative to the XML margin and does not build up across calls. With
        // marginBottom 16, shifting by 40 gives 56, and shifting by 0 later restores 16.
        transformer.setMarginBottom(marginBottom + dyMarginBottom);
        transformer.updateViews();
    }
}
