/*
 * Implements a remote-control settings row for the set-top player with subtitle, audio, four
 * fit-mode buttons and volume, all reached with the D-pad. Key dispatch takes over left and right
 * to step focus through a fixed order. The zoom key cycles the fit mode, and up and down become
 * zoom in and out while user fit mode is toggled on and its button holds focus. Clicks and keys
 * share currentMode and userFitModeActivated and report to the Listener, which is called directly
 * and so is expected to be set before input arrives. The child buttons are looked up in
 * onFinishInflate, and only the (Context, AttributeSet) constructor inflates the child layout they
 * come from.
 */
package ru.cn.tv.player.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ru.dorvolio.player.base.FitMode;
import ru.onlain.tv.mobile.moe.R;

/**
 * Focus follows currentMode, so it must be set through setFitMode or a click before requestFocus
 * runs.
 */
public class StbPlayerSettingsPanel extends FrameLayout {
    private FitMode currentMode;
    /**
     * Enables the up/down zoom keys; clicking the user-fit button toggles it, and any left/right
     * move or setFitMode clears it.
     */
    private boolean userFitModeActivated;

    private Listener listener = null;

    private ImageButton fitToHeight;
    private ImageButton fitToWidth;
    private ImageButton fitToSize;
    private ImageButton fitToUser;

    private Button subtitle;
    private Button audio;

    private ImageButton volume;

    private Toast zoomToast;

    public interface Listener {
        void fitModeChanged(FitMode mode);

        void audioTracks();

        void subtitle();

        void volume();

        void zoomIn();

        void zoomOut();
    }

    public StbPlayerSettingsPanel(Context context) {
        super(context);
    }

    public StbPlayerSettingsPanel(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children are inflated into this view before onFinishInflate runs, which is why that
        // method can find them.
        inflater.inflate(R.layout.layout_7f0c00a2, this);
    }

    public StbPlayerSettingsPanel(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StbPlayerSettingsPanel(Context context, AttributeSet attr, int defStyle, int extra) {
        super(context, attr, defStyle, extra);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        switch (currentMode) {
            case FIT_TO_HEIGHT:
                return fitToHeight.requestFocus();
            case FIT_TO_WIDTH:
                return fitToWidth.requestFocus();
            case FIT_TO_SIZE:
                return fitToSize.requestFocus();
            case FIT_TO_USER:
                return fitToUser.requestFocus();
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN counts, so holding a key or releasing it never repeats the
        // action.
        boolean pressed = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ZOOM_IN:
                FitMode mode = null;

                // Cycles HEIGHT to WIDTH to SIZE and back to HEIGHT, and USER also falls back to
                // HEIGHT, so the zoom key never selects user mode; with a null currentMode nothing
                // changes.
                if (currentMode ==  FitMode.FIT_TO_HEIGHT) {
                    mode = FitMode.FIT_TO_WIDTH;
                } else if (currentMode ==  FitMode.FIT_TO_WIDTH) {
                    mode = FitMode.FIT_TO_SIZE;
                } else if (currentMode ==  FitMode.FIT_TO_SIZE || currentMode ==  FitMode.FIT_TO_USER) {
                    mode = FitMode.FIT_TO_HEIGHT;
                }

                if (pressed && mode != null) {
                    currentMode = mode;
                    listener.fitModeChanged(currentMode);
                    
                    // The toast gives feedback only while the panel is hidden, since a visible
                    // panel already shows the focused mode.
                    if (!isShown()) {
                        showZoomToast(mode);
                    }
                }
                // Zoom events are consumed on both down and up, so they never reach the parent.
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (pressed && listener != null) {
                    selectNextSettingsElement();
                }
                // Left and right are always consumed so default focus search cannot leave the row;
                // focus only moves once a listener is set.
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (pressed && listener != null) {
                    selectPrevSettingsElement();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up and down act as zoom only after the user-fit button was clicked an odd number
                // of times and still has focus; otherwise they fall through to normal dispatch.
                if (pressed && userFitModeActivated && fitToUser.isFocused()) {
                    listener.zoomIn();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (pressed && userFitModeActivated && fitToUser.isFocused()) {
                    listener.zoomOut();
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Any generic motion (mouse hover, for example) reports FIT_TO_USER while the pointer is
        // over that button; elsewhere only a scroll-wheel step moves focus back one element.
        if (fitToUser.isHovered()) {
            listener.fitModeChanged(FitMode.FIT_TO_USER);
        } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            selectPrevSettingsElement();
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Steps focus rightward through subtitle, audio (if shown), height, width, size, user, volume;
     * from volume nothing moves, and moving clears user zoom mode.
     */
    private void selectNextSettingsElement(){
        userFitModeActivated = false;
        // From subtitle the hidden audio button is skipped, because isShown is false once
        // showAudioTracks(false) has set it GONE.
        if (subtitle.isFocused()) {
            if (audio.isShown()){
                audio.requestFocus();
            } else {
                fitToHeight.requestFocus();
            }
        } else if (audio.isFocused()) {
            fitToHeight.requestFocus();
        } else if (fitToHeight.isFocused()) {
            fitToWidth.requestFocus();
        } else if (fitToWidth.isFocused()) {
            fitToSize.requestFocus();
        } else if (fitToSize.isFocused()) {
            fitToUser.requestFocus();
        } else if (fitToUser.isFocused()) {
            volume.requestFocus();
        }
    }

    /**
     * Mirror of selectNextSettingsElement; from height it goes to audio if shown, else subtitle if
     * shown, else focus stays.
     */
    private void selectPrevSettingsElement() {
        userFitModeActivated = false;
        if (fitToHeight.isFocused()) {
            if (audio.isShown()) {
                audio.requestFocus();
            } else if (subtitle.isShown()) {
                subtitle.requestFocus();
            }
        } else if (audio.isFocused()) {
            if (subtitle != null) {
                subtitle.requestFocus();
            }
        } else if (fitToWidth.isFocused()) {
            fitToHeight.requestFocus();
        } else if (fitToSize.isFocused()) {
            fitToWidth.requestFocus();
        } else if (fitToUser.isFocused()) {
            fitToSize.requestFocus();
        } else if (volume.isFocused()) {
            fitToUser.requestFocus();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        subtitle = (Button) findViewById(R.id.id_7f090268);
        audio = (Button) findViewById(R.id.id_7f09003e);

        volume = (ImageButton) findViewById(R.id.id_7f0902ae);

        fitToSize = (ImageButton) findViewById(R.id.id_7f0900f6);
        fitToUser = (ImageButton) findViewById(R.id.id_7f0900f8);
        fitToHeight = (ImageButton) findViewById(R.id.id_7f0900f4);
        fitToWidth = (ImageButton) findViewById(R.id.id_7f0900fa);

        fitToHeight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each fit button stores the mode before notifying, so later zoom-key cycling and
                // requestFocus start from the clicked mode.
                currentMode = FitMode.FIT_TO_HEIGHT;
                listener.fitModeChanged(FitMode.FIT_TO_HEIGHT);
            }
        });

        fitToWidth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMode = FitMode.FIT_TO_WIDTH;
                listener.fitModeChanged(FitMode.FIT_TO_WIDTH);
            }
        });

        fitToSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMode = FitMode.FIT_TO_SIZE;
                listener.fitModeChanged(FitMode.FIT_TO_SIZE);
            }
        });

        fitToUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMode = FitMode.FIT_TO_USER;
                listener.fitModeChanged(FitMode.FIT_TO_USER);
                // Toggling lets the same button switch zoom keys on and off: the first click
                // enables up/down zoom, a second click disables it while the mode stays
                // FIT_TO_USER.
                userFitModeActivated = !userFitModeActivated;
            }
        });

        audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.audioTracks();
            }
        });

        subtitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.subtitle();
            }
        });

        volume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.volume();
            }
        });
    }

    /**
     * Syncs the panel with a mode chosen elsewhere, drops any active user zoom, and moves focus to
     * the matching button.
     */
    public void setFitMode(FitMode mode){
        currentMode = mode;
        userFitModeActivated = false;
        requestFocus();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showAudioTracks(boolean show) {
        // GONE rather than INVISIBLE both collapses the slot and makes isShown false, which the
        // focus stepping relies on.
        audio.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSubstitles(boolean show) {
        subtitle.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only HEIGHT, WIDTH and SIZE reach here, because the zoom-key cycle never yields FIT_TO_USER.
     */
    private void showZoomToast(FitMode mode) {
        if (zoomToast != null) {
            // Cancelling the previous toast lets rapid zoom presses replace the message instead of
            // queueing several.
            zoomToast.cancel();
        }

        int iconId = 0;
        int messageId = 0;
        if (mode == FitMode.FIT_TO_HEIGHT) {
            iconId = R.drawable.drawable_7f08030c;
            messageId = R.string.string_7f0f0111;
        } else if (mode == FitMode.FIT_TO_WIDTH) {
            iconId = R.drawable.drawable_7f080318;
            messageId = R.string.string_7f0f0114;
        } else if (mode == FitMode.FIT_TO_SIZE) {
            iconId = R.drawable.drawable_7f080310;
            messageId = R.string.string_7f0f0113;
        }

        zoomToast = Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT);
        // The toast sits centred, shifted 150 pixels on the vertical axis.
        zoomToast.setGravity(Gravity.CENTER, 0, 150);
        // The icon is inserted at index 0 of the toast's own view, so it appears before the
        // message text; this cast relies on that view being a LinearLayout.
        LinearLayout toastView = (LinearLayout) zoomToast.getView();
        ImageView imageCodeProject = new ImageView(getContext());
        imageCodeProject.setImageResource(iconId);
        toastView.addView(imageCodeProject, 0);
        zoomToast.show();
    }
}
