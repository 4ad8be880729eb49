/*
 * Drives a stack of panel views in which one is visible at a time, slides the newly shown panel
 * into place and keeps a shared title TextView in sync. setPanels must come before reset, up or
 * down, and current always indexes the visible panel. Only the incoming panel is animated, moving
 * 48dp back to its place over 200 ms; visibility changes happen at once.
 */
package ru.cn.tv.player.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one of a stack of panels at a time, the first at the bottom: up() brings in the next
 * panel, down() goes back to the previous one. The title view shows the current panel's title, and
 * is hidden for a panel without one.
 */
public class PanelAnimator {
    private static final long DURATION_MS = 200;

    private final TextView title;
    private final float slideDistance;
    /**
     * Starts empty so updateTitle can run before setPanels without indexing out of range.
     */
    private PanelInfo[] panels = new PanelInfo[0];
    private int current;

    public PanelAnimator(Context context, TextView title) {
        this.title = title;
        this.slideDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
    }

    public void setPanels(PanelInfo... panels) {
        this.panels = panels;
        // Keeps current inside the new array; e.g. current 3 with 2 panels becomes 1, and an empty
        // array gives -1, which reset sets back to 0. Visibility is left as it was; reset sets it.
        current = Math.min(current, panels.length - 1);
    }

    /** Back to the first panel, without animation. */
    public void reset() {
        current = 0;
        for (int i = 0; i < panels.length; i++) {
            panels[i].panel.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            panels[i].panel.setTranslationY(0);
        }
        updateTitle();
    }

    /** False when the last panel is already shown. */
    public boolean up() {
        if (current >= panels.length - 1) {
            return false;
        }
        // A positive start offset makes the next panel rise from 48dp below its place.
        move(current + 1, slideDistance);
        return true;
    }

    /** False when the first panel is already shown. */
    public boolean down() {
        if (current <= 0) {
            return false;
        }
        // A negative start offset makes the previous panel drop in from above.
        move(current - 1, -slideDistance);
        return true;
    }

    private void move(int next, float from) {
        // The old panel disappears at once instead of animating out.
        panels[current].panel.setVisibility(View.GONE);
        current = next;
        View panel = panels[current].panel;
        panel.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, from, 0).setDuration(DURATION_MS).start();
        // Focus moves to the shown panel so key input goes there and not to a hidden view.
        panel.requestFocus();
        updateTitle();
    }

    private void updateTitle() {
        String text = panels.length > 0 ? panels[current].title : null;
        title.setText(text);
        title.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Pairs a panel view with its title, which may be null.
     */
    public static class PanelInfo {
        final View panel;
        final String title;

        public PanelInfo(View panel, String title) {
            this.panel = panel;
            this.title = title;
        }
    }
}
