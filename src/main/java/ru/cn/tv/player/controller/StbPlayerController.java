/*
 * Extends the base player controller with remote-control and mouse behaviour for a set-top layout.
 * It keeps a row of focusable buttons whose left/right links are rebuilt on each control update. A
 * tooltip appears under the previous or next button while that button holds focus, and stacked
 * panels are switched vertically through a PanelAnimator. Key events go first to normal view
 * dispatch, and only unconsumed ones reach handleKeyEvent. The showPrev and showNext flags
 * remember which side button last showed its tooltip, so requestFocus can return there; hide
 * clears them.
 */
package ru.cn.tv.player.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.domain.KidsObject;
import ru.dorvolio.player.base.FitMode;
import ru.onlain.tv.mobile.moe.R;

public class StbPlayerController extends PlayerController {
    /**
     * Buttons in left-to-right order. This order defines the focus chain and which hovered button
     * gets focus first.
     */
    private List<? extends View> focusableButtons;
    private MediaTooltipView mediaTooltip;
    private boolean showPrev;
    private boolean showNext;
    private StbPlayerSettingsPanel playerSettingsPanel;
    private StbPlayerRelatedPanel playerRelatedPanel;
    private PanelAnimator panelAnimator;
    private MediaInfoPanel mediaInfoPanel;
    private View playerPanel;
    private ImageButton blockedButton;
    /**
     * Read once in the constructor, so this instance keeps the value it saw at creation.
     */
    private boolean isKidsMode;

    /**
     * Left padding applied to the tooltip so it sits under the matching button.
     */
    private int prevMediaPaddingLeft;
    private int nextMediaPaddingLeft;

    public StbPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        isKidsMode = KidsObject.isKidsMode(context);
        Resources res = getResources();

        prevMediaPaddingLeft = res.getDimensionPixelSize(R.dimen.dimen_7f070196);
        nextMediaPaddingLeft = res.getDimensionPixelSize(R.dimen.dimen_7f07018a);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_7f0c00a0;
    }

    private void hideMediaTooltip() {
        mediaTooltip.setVisibility(GONE);
    }

    /**
     * One tooltip view is shared by both buttons. Its left padding moves it under the button that
     * asked for it, and the top offset comes from a dimension resource.
     */
    private void showMediaTooltip(Telecast telecast, String title, int padding) {
        mediaTooltip.setVisibility(VISIBLE);
        int top = getResources().getDimensionPixelSize(R.dimen.dimen_7f070195);
        mediaTooltip.setPadding(padding, top, 0, 0);
        mediaTooltip.configure(title, telecast);
    }

    private void showNextWrapper() {
        // Returns unless the next button has focus or is under the pointer, so a late call does
        // not show a tooltip for a button the user has already left.
        if (!buttonNext.hasFocus() && !buttonNext.isHovered()) {
            return;
        }
        // The flag is set even when neither branch below applies, so requestFocus still returns
        // focus to this button.
        showNext = true;
        // canGoLive is checked before hasNextMedia. When it holds, the tooltip describes the
        // current telecast rather than the next one.
        if (canGoLive()) {
            String title = getResources().getString(R.string.string_7f0f0166);
            showMediaTooltip(currentTelecast, title, nextMediaPaddingLeft);
        } else if (hasNextMedia()) {
            String title = getResources().getString(R.string.string_7f0f0160);
            showMediaTooltip(nextTelecast, title, nextMediaPaddingLeft);
        }
    }

    private void showPrevWrapper() {
        // The same guard as in showNextWrapper; it also filters the delayed call made after
        // prevMedia.
        if (!buttonPrev.hasFocus() && !buttonPrev.isHovered()) {
            return;
        }
        showPrev = true;
        // Cases are tried in order: canStartOver, then hasPreviousMedia, then seekable. The first
        // and third both show the current telecast under the same heading.
        if (canStartOver()) {
            String title = getResources().getString(R.string.string_7f0f01d0);
            showMediaTooltip(currentTelecast, title, prevMediaPaddingLeft);
        } else if (hasPreviousMedia()) {
            String title = getResources().getString(R.string.string_7f0f018f);
            showMediaTooltip(prevTelecast, title, prevMediaPaddingLeft);
        } else if (seekable()) {
            // A seekable stream still offers starting over
            String title = getResources().getString(R.string.string_7f0f01d0);
            showMediaTooltip(currentTelecast, title, prevMediaPaddingLeft);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing both flags makes the next requestFocus fall back to the play/pause button.
        showPrev = showNext = false;
        hideMediaTooltip();
    }

    @Override
    public void show() {
        // Visibility is sampled before super.show, so the panel animator resets only when the
        // controller goes from hidden to shown, not on every repeated show call.
        boolean shown = isShown();

        super.show();

        if(!shown) {
            panelAnimator.reset();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if(super.onGenericMotionEvent(event))
            return true;

        // A scroll with a negative vertical axis value moves panels down and is always consumed.
        // Any other value, including zero, moves up and is consumed only if panelAnimator.up
        // returns true.
        if(event.getAction() == MotionEvent.ACTION_SCROLL)
        {
            if(event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                panelAnimator.down();
                return true;
            }

            return panelAnimator.up();
        }

        return false;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover moves focus only when the base class handled the event. The first enabled, visible
        // and hovered button in list order takes focus, which fires the prev/next focus listeners
        // and their tooltips.
        boolean handled = super.dispatchHoverEvent(event);

        if (handled) {
            for (View v : focusableButtons) {
                if (v.isEnabled() && v.isShown() && v.isHovered()) {
                    v.requestFocus();
                    break;
                }
            }
        }

        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Let the default dispatching handle the key event first.
        boolean dispatched = super.dispatchKeyEvent(event);

        if (!dispatched) {
            // If it has not been consumed there,
            // it will be consumed here.
            dispatched = handleKeyEvent(event);
        }

        return dispatched;
    }


    @SuppressLint("NewApi")
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus goes back to the button whose tooltip was last shown, otherwise to play/pause; the
        // direction and rectangle arguments are ignored.
        if (showPrev) {
            return buttonPrev.requestFocus();
        } else if (showNext) {
            return buttonNext.requestFocus();
        } else {
            return buttonPlayPause.requestFocus();
        }
    }

    @SuppressLint("NewApi")
    private void updateFocusNavigation() {
        List<View> focusable = new ArrayList<>();

        for (View v : focusableButtons) {
            if (v.isEnabled() && v.isShown()) {
                focusable.add(v);
            }
        }

        for (int i = 0; i < focusable.size(); i++) {
            View v = focusable.get(i);
            // At the first index ip stays 0, and at the last index in stays at the last index, so
            // both ends point to themselves.
            int ip = i > 0 ? i - 1 : i;
            int in = i + 1 < focusable.size() ? i + 1 : i;

            v.setNextFocusLeftId(focusable.get(ip).getId());

            v.setNextFocusRightId(focusable.get(in).getId());
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The tooltip is created in code rather than taken from the layout. It starts hidden and
        // is sized to its content.
        mediaTooltip = new MediaTooltipView(getContext());
        mediaTooltip.setVisibility(GONE);
        addView(mediaTooltip, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mediaInfoPanel = (MediaInfoPanel) findViewById(R.id.id_7f0901df);
        playerSettingsPanel = (StbPlayerSettingsPanel) findViewById(R.id.id_7f0901e6);
        playerRelatedPanel = (StbPlayerRelatedPanel) findViewById(R.id.id_7f0901e5);
        playerPanel = findViewById(R.id.id_7f0901e2);

        TextView title = (TextView) findViewById(R.id.id_7f0901e3);
        panelAnimator = new PanelAnimator(getContext(), title);

        String playerText = getContext().getString(R.string.string_7f0f0084);

        // This is the default panel set, without related items; setRelatedItems replaces it later.
        panelAnimator.setPanels(
                new PanelAnimator.PanelInfo(playerPanel, null),
                new PanelAnimator.PanelInfo(playerSettingsPanel, playerText)
        );

        // Gaining focus shows this button's tooltip. Losing focus clears the flag, so requestFocus
        // no longer returns here.
        buttonPrev.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showPrevWrapper();
                } else {
                    showPrev = false;
                    hideMediaTooltip();
                }
            }
        });

        buttonNext.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showNextWrapper();
                } else {
                    showNext = false;
                    hideMediaTooltip();
                }
            }
        });

        // Returning false leaves the key unconsumed, so the button's own key handling continues
        // after Ffwd runs on the press.
        buttonFfwd.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                if (down
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Ffwd();
                }
                return false;
            }
        });

        buttonRew.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                if (down
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Rew();
                }
                return false;
            }
        });

        blockedButton = (ImageButton) findViewById(R.id.id_7f090047);
        // The blocked-content button is visible only in kids mode. When it is gone,
        // updateFocusNavigation and hover focus skip it.
        blockedButton.setVisibility(isKidsMode ? View.VISIBLE : View.GONE);

        // Every entry is bound above this point; the list order sets both the focus chain and
        // hover priority.
        focusableButtons = Arrays.asList(
                blockedButton,
                favouriteStar,
                buttonPrev, buttonRew, buttonPlayPause, buttonFfwd, buttonNext
        );
    }

    /**
     * Only key presses are handled, and releases return false. Media keys are consumed on every
     * press, including auto-repeat. Up and down act only on the first press of a held key and only
     * while the controller is shown, returning the animator's result so an unused press can
     * propagate.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean unique = down && event.getRepeatCount() == 0;
        boolean handled = false;

        if (!down) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                doPauseResume();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (unique && isShown()) {
                    handled = panelAnimator.up();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (unique && isShown()) {
                    handled = panelAnimator.down();
                }
                break;
            // Fast forward and rewind also move focus to the matching on-screen button; for
            // rewind, the result of requestFocus is returned.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                Ffwd();
                if (buttonFfwd != null) {
                    buttonFfwd.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                Rew();
                if (buttonRew != null) {
                    return buttonRew.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                nextMedia();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                prevMedia();
                return true;
            // Zoom is forwarded to the settings panel once per press; repeats are consumed without
            // being forwarded.
            case KeyEvent.KEYCODE_ZOOM_IN:
                if (unique) {
                    playerSettingsPanel.dispatchKeyEvent(event);
                }
                return true;
        }

        // handled stays false for unlisted keys, and for up or down when the animator returns
        // false.
        return handled;
    }

    public void setSettingsListener(StbPlayerSettingsPanel.Listener listener) {
        playerSettingsPanel.setListener(listener);
    }

    public void setRelatedListener(StbPlayerRelatedPanel.Listener listener) {
        playerRelatedPanel.setListener(listener);
    }

    public void setBlockedContentListener(OnClickListener listener) {
        blockedButton.setOnClickListener(listener);
    }

    public void showSubtitles(boolean show) {
        playerSettingsPanel.showSubstitles(show);
    }

    public void showAudioTracks(boolean show) {
        playerSettingsPanel.showAudioTracks(show);
    }

    public void showChannelBlocked(boolean show) {
        blockedButton.setActivated(show);
    }

    @Override
    protected void onTelecastChanged(Telecast telecast) {
        mediaInfoPanel.setTelecast(telecast);
    }

    @Override
    protected void onChannelChanged(String title, String logo) {
        mediaInfoPanel.setChannel(title, logo);
    }

    @Override
    public void updateControls() {
        // Focus is recorded before super.updateControls because that call may disable or hide the
        // focused button.
        View focused = findFocus();

        super.updateControls();

        mediaInfoPanel.setTelecast(currentTelecast);
        // The focus chain is rebuilt after every update because buttons may have changed their
        // enabled or shown state.
        updateFocusNavigation();

        // Focus is moved only when it was lost and the old holder is now disabled or hidden.
        // requestFocus then routes it through the override above.
        if (focused != null && focused != findFocus() && (!focused.isEnabled() || !focused.isShown())) {
            requestFocus();
        }
    }

    public void setFitMode(FitMode mode) {
        playerSettingsPanel.setFitMode(mode);
    }

    /**
     * A null cursor gives two panels, player and settings. Otherwise the related panel, titled
     * with name, sits between them, giving the order player, related, settings.
     */
    public void setRelatedItems(long rubricId, String name, Cursor cursor) {
        playerRelatedPanel.setRelatedItems(rubricId, cursor);
        String playerText = getContext().getString(R.string.string_7f0f0084);
        if (cursor == null)
            panelAnimator.setPanels(
                    new PanelAnimator.PanelInfo(playerPanel, null),
                    new PanelAnimator.PanelInfo(playerSettingsPanel, playerText)
            );
        else
            panelAnimator.setPanels(
                    new PanelAnimator.PanelInfo(playerPanel, null),
                    new PanelAnimator.PanelInfo(playerRelatedPanel, name),
                    new PanelAnimator.PanelInfo(playerSettingsPanel, playerText)
            );
        // While hidden, the reset is left to show, which resets on the next change from hidden to
        // shown.
        if(isShown()) {
            panelAnimator.reset();
        }
    }

    @Override
    public void prevMedia() {
        super.prevMedia();

        // After 600 ms the tooltip is rebuilt for the previous button from the state after the
        // switch, but only if that button still has focus or hover.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showPrevWrapper();
            }
        }, 600);
    }
}
