/*
 * Contract the VOD screens use to drive a provider-specific player hosted in a fragment container.
 */
package ru.cn.tv.mobile.vod;

import android.support.v4.app.Fragment;

/** A player of one provider's videos, placed into a container of its parent. */
public interface VodPlayer {
    void attach(Fragment parent, int containerId);

    void play(VodContentInfo contentInfo);

    void setFullscreen(boolean fullscreen);

    void stop();
}
