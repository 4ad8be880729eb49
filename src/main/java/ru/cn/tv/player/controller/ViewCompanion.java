/*
 * Adapts a plain View to PlayerController.Companion by toggling its visibility; GONE also frees
 * its layout space.
 */
package ru.cn.tv.player.controller;

import android.view.View;

/**
 * An ad's companion view, shown while the player controller is hidden and hidden while it shows.
 */
public class ViewCompanion implements PlayerController.Companion {
    private final View view;

    public ViewCompanion(View view) {
        this.view = view;
    }

    @Override
    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        view.setVisibility(View.GONE);
    }
}
