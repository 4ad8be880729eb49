/*
 * Base for a player fragment that lives inside a DraggableView, which can be maximized, minimized,
 * closed or locked full screen. onViewCreated finds the draggable container, gives it the child
 * fragment manager, starts it closed and applies the layout for the current orientation. Every
 * later method forwards to that container, so none of them may run before the view exists.
 * Subclasses decide whether minimizing is allowed, how playback stops, and which fragments fill
 * the first and second panes.
 */
package ru.cn.tv.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.cn.draggableview.DraggableView;
import ru.cn.tv.mobile.vod.MovieInfoFragment;
import ru.cn.tv.mobile.vod.SeriesInfoFragment;
import ru.cn.tv.mobile.vod.VodContentProvider;
import ru.cn.tv.mobile.vod.VodType;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public abstract class FloatingPlayerFragmentBase extends Fragment {

    private DraggableView draggableView;
    /**
     * Kept so that setContentProviderName can cast it to the info fragment that matches the VOD
     * type.
     */
    private Fragment secondFragment;
    private Integer bottomMarginShift;

    protected abstract boolean canPlayerMinimize();

    public abstract void stopPlayer();

    /**
     * In landscape the second pane is hidden and Swap gets true; in portrait the pane is shown and
     * Swap gets false. The third pane is hidden in both cases.
     */
    public void updateDraggableViewOrientation() {
        if (isHorizontal()) {
            draggableView.setSecondViewVisible(false);
            draggableView.setThirdViewVisible(false);
            draggableView.Swap(true);

        } else {
            draggableView.setSecondViewVisible(true);
            draggableView.setThirdViewVisible(false);
            draggableView.Swap(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is applied here as well as at view creation, so the pane layout follows
        // rotations delivered to this fragment.
        updateDraggableViewOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.isTablet(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_floating_player, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        draggableView = (DraggableView) view.findViewById(R.id.drag_container);
        draggableView.setFragmentManager(getChildFragmentManager());
        // Starts closed without animation, before the orientation layout is applied.
        draggableView.close(false);
        updateDraggableViewOrientation();
        if (bottomMarginShift != null)
            draggableView.shiftBottomMargin(bottomMarginShift);
    }

    public void maximize(boolean animated) {
        draggableView.maximize(animated);
    }

    public void close(boolean animated) {
        // Skips the call when the view is already closed, so repeated close requests do nothing.
        if (!draggableView.isClosed()) {
            draggableView.close(animated);
        }
    }

    public void minimize(boolean animated) {
        // When the subclass forbids minimizing, the player is closed at once without animation
        // instead.
        if (canPlayerMinimize()) {
            draggableView.minimize(animated);
        } else {
            close(false);
        }
    }

    public void fullScreen(boolean animated) {
        // After locking at maximum size, the orientation layout is applied again so that landscape
        // still hides the second pane.
        draggableView.lockInMax(animated);
        updateDraggableViewOrientation();
    }

    public boolean isMaximized() {
        return draggableView.isMaximized();
    }

    public boolean isMinimized() {
        return draggableView.isMinimized();
    }

    public boolean isClosed() {
        return draggableView.isClosed();
    }

    protected Fragment secondFragment() {
        return secondFragment;
    }

    protected void setSecondFragment(Fragment fragment) {
        this.secondFragment = fragment;
        draggableView.addSecondFragment(secondFragment);
    }

    protected void addFirstFragment(Fragment fragment, int minWidth) {
        draggableView.addFirstFragment(fragment, minWidth);
    }

    protected boolean isHorizontal() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void setDraggableListener(DraggableView.DraggableViewListener listener) {
        draggableView.setListener(listener);
    }

    protected void setFirstViewMinHeight(int minHeight) {
        draggableView.setFirstViewMinHeight(minHeight);
    }

    protected int getFirstViewMinWidth() {
        return draggableView.getFirstViewMinWidth();
    }

    /**
     * For MOVIES the second fragment must be a MovieInfoFragment and for SERIES a
     * SeriesInfoFragment, otherwise the cast throws; any other type is ignored.
     */
    protected void setContentProviderName(VodType vodType, VodContentProvider contentProvider) {
        switch (vodType) {
            case MOVIES:
                MovieInfoFragment miFragment = (MovieInfoFragment) secondFragment;
                miFragment.setVodContentProviderName(contentProvider.getProviderName());
                break;
            case SERIES:
                SeriesInfoFragment siFragment = (SeriesInfoFragment) secondFragment;
                siFragment.setVodContentProviderName(contentProvider.getProviderName());
                break;
            default:
                break;
        }
    }
}
