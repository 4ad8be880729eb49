/*
 * A plain holder passed to video adapters; VastPresenter uses the player's parent when container
 * is null.
 */
package ru.cn.ad.video;

import android.view.ViewGroup;

import ru.cn.player.SimplePlayer;

/**
 * Where a video ad plays: the player it takes over and the container its controls go in.
 */
public class RenderingSettings {
    public SimplePlayer player;
    public ViewGroup container;
}
