/*
 * VastPresenter picks the TV or mobile implementation, adds its view to the container and feeds it
 * the duration and the position.
 */
package ru.cn.ad.video.ui;

import android.view.View;

/**
 * The overlay over a playing video ad: position, skip countdown, click-through and "no ads".
 */
public interface MediaControl {
    View getView();

    void setClickable(boolean clickable);

    /**
     * All times in this interface are in milliseconds, as the parameter names show.
     */
    void setDuration(long durationMs);

    void setListener(Listener listener);

    void setPosition(long positionMs);

    void setSkipPositionMs(long skipPositionMs);

    interface Listener {
        void onClicked();

        void onNoAdClicked();

        void onSkipped();
    }
}
