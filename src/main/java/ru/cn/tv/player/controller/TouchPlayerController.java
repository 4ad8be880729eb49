/*
 * Implements the touch player controller on top of PlayerController. Taps toggle the controls, and
 * a double tap presses the fullscreen button. In fullscreen, a horizontal fling seeks forward 30 s
 * or back 15 s, and a near-vertical drag on the right part of the view changes music-stream
 * volume. Seeks made while the controls are hidden show a short overlay, which handler message 1
 * hides after two seconds. The fullscreen flag, show and hide together drive immersive mode and
 * the companion's inverse visibility. setImmersive casts the context to FullScreenActivity, so the
 * controller is meant to live in that activity.
 */
package ru.cn.tv.player.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.tv.FullScreenActivity;
import ru.dorvolio.player.base.FitMode;
import ru.onlain.tv.mobile.moe.R;

public class TouchPlayerController extends PlayerController implements Handler.Callback {

    /**
     * Gates swipe seeking, volume drags and immersive mode; changed only through setFullScreen.
     */
    private boolean isFullscreen = false;
    private boolean enableTouches = true;

    private ImageButton fullScreenButton;
    public ImageButton minimizeButton;
    private ImageButton fitToButton;
    public ImageButton playerMoreMenu;
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    private TextView titleView;
    private TextView swipeOverlay;

    private Handler handler;

    public TouchPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.hideTimeout = 5000;
        this.handler = new Handler(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A drag across the full view height changes volume by the stream's maximum step count,
        // replacing the field's default of 6.
        volumeGradesPerHeight = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // gestureListener is a field initializer and has already run after super, so it is
        // non-null here; long-press is turned off.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_7f0c00c1;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 from this controller's own handler hides the swipe overlay; anything else goes
        // to the base class handling.
        if(msg.getTarget() == handler) {
            if (msg.what == 1) {
                swipeOverlay.setVisibility(View.GONE);
                return true;
            }
        }

        return super.handleMessage(msg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Play/pause keys are consumed on both down and up, but toggle only on the first down so
        // holding does not flicker playback.
        boolean pressed = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (pressed) {
                    doPauseResume();
                }
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        fullScreenButton = (ImageButton) findViewById(R.id.id_7f090105);
        fitToButton = (ImageButton) findViewById(R.id.id_7f0900f2);
        minimizeButton = (ImageButton) findViewById(R.id.id_7f0901e0);
        playerMoreMenu = (ImageButton) findViewById(R.id.id_7f0901e1);
        titleView = (TextView) findViewById(R.id.id_7f0900ab);
        swipeOverlay  = (TextView) findViewById(R.id.id_7f09026b);

        if(buttonPrev != null) {
            // On the prev and next buttons, the click callback switches media while the seeking
            // callback rewinds or fast-forwards.
            buttonPrev.setOnTouchListener(new SmartSeekerTouchListener() {
                @Override
                protected void onClick() {
                    prevMedia();
                }

                @Override
                protected void onSeeking() {
                    Rew();
                }
            });
        }

        if(buttonNext != null) {
            buttonNext.setOnTouchListener(new SmartSeekerTouchListener() {
                @Override
                protected void onClick() {
                    nextMedia();
                }

                @Override
                protected void onSeeking() {
                    Ffwd();
                }
            });
        }

        playerMoreMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldHideRootContainer() {
        return false;
    }

    @Override
    protected void onTelecastChanged(Telecast telecast) {
        super.onTelecastChanged(telecast);

        titleView.setText(telecast != null ? telecast.title : null);
    }

    public void setMoreMenuClickListener(OnClickListener listener) {
        playerMoreMenu.setOnClickListener(listener);
    }

    public void setFullScreen(boolean fullScreen) {
        this.isFullscreen = fullScreen;
        // In fullscreen, parents are asked not to intercept touches so swipes reach the gesture
        // detector.
        requestDisallowInterceptTouchEvent(isFullscreen);

        // Immersive mode starts now only when the controls are hidden; if they are showing, hide()
        // turns it on later.
        if (isFullscreen && !isShowing()) {
            setImmersive(true);
        }

        fullScreenButton.setSelected(fullScreen);
        // The fit button and title appear only in fullscreen, and the minimize button only outside
        // it.
        fitToButton.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        titleView.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        minimizeButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    public void setFitMode(FitMode mode) {
        // Only WIDTH and HEIGHT have icons; any other mode leaves the current icon in place.
        switch (mode) {
            case FIT_TO_WIDTH:
                fitToButton.setImageResource(R.drawable.drawable_7f080338);
                break;
            case FIT_TO_HEIGHT:
                fitToButton.setImageResource(R.drawable.drawable_7f080339);
                break;
            default:
        }
    }

    public void setTouchesEnabled(boolean enable) {
        enableTouches = enable;
    }

    public void setFitModeClickListener(OnClickListener listener) {
        fitToButton.setOnClickListener(listener);
    }

    public void setOnFullScreenButtonListener(OnClickListener listener) {
        fullScreenButton.setOnClickListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touches disabled every event is consumed, so nothing reaches views beneath.
        if(!enableTouches) return true;
        if(event.getPointerCount() > 1) return false; // игнорируем масштабирование (multi-touch)

        // Gestures are tried first; the base class sees the event only when the detector does not
        // handle it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();

        // Controls and companion swap visibility: showing one hides the other.
        Companion companion = this.companion;
        if (companion != null) {
            companion.hide();
        }
        // Leaving immersive mode brings system bars back together with the controls.
        setImmersive(false);
    }

    @Override
    public void hide() {
        super.hide();

        Companion companion = this.companion;
        if (companion != null) {
            companion.show();
        }

        // Immersive mode returns only in fullscreen, matching setFullScreen.
        if (isFullscreen) {
            setImmersive(true);
        }
    }

    private void setImmersive(boolean enable) {
        FullScreenActivity activity = (FullScreenActivity) getContext();
        if (activity != null) {
            activity.enableImmersive(enable);
        }
    }

    private void onSwipeRight() {

        long duration = mPlayer.getDuration();

        // A non-positive duration means no known length, so swipes do not seek.
        if (duration <= 0) {
            return;
        }

        long pos = mPlayer.getCurrentPosition();

        int forwardTime = 30000;

        int newPos = (int) pos + forwardTime;
        // A forward jump past the end is dropped rather than clamped: at 100 s of a 120 s item,
        // 130 s exceeds the length and nothing happens.
        if (newPos > duration) return;
        mPlayer.seekTo(newPos);

        // With controls visible the overlay is skipped; it appears only over a bare picture.
        if (isShowing()) {
            return;
        }

        swipeOverlay.setText(String.format(getContext().getString(R.string.string_7f0f018e), forwardTime / 1000));
        swipeOverlay.setVisibility(View.VISIBLE);
        // Message 1 hides the overlay after 2000 ms via handleMessage.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    private void onSwipeLeft() {

        if (mPlayer.getDuration() <= 0) {
            return;
        }

        int pos = mPlayer.getCurrentPosition();

        int rewTime = 15000;

        int newPos = pos - rewTime;
        // Unlike forward, rewind clamps: at 10 s, 10000 - 15000 = -5000 becomes 0.
        if (newPos < 0) newPos = 0;
        mPlayer.seekTo(newPos);

        if (isShowing()) {
            return;
        }

        swipeOverlay.setText(String.format(getContext().getString(R.string.string_7f0f018d), rewTime / 1000));
        swipeOverlay.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Default replaced in the constructor, because field initializers run before the constructor
     * body.
     */
    private int volumeGradesPerHeight = 6;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private boolean canTrackVolume;
        private boolean trackingVolume;
        private float cumulativeDistanceY = 0;
        private float cumulativeDistanceX = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // A gesture may change volume only if it starts in the right 40% of the width and more
            // than 30 px from the top and bottom edges.
            canTrackVolume = e.getX() > getWidth() * 0.6f &&
                             e.getY() > 30 &&
                             e.getY() < getHeight() - 30;
            // Reset per gesture so a volume drag from an earlier touch does not block flings.
            trackingVolume = false;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Reuses the fullscreen button's click, so a double tap follows the same listener path
            // as pressing it.
            fullScreenButton.performClick();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isShowing()) {
                show();
            } else if (!alwaysShow) {
                hide();
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!isFullscreen) {
                return false;
            }

            // Once a drag has changed the volume, the same gesture cannot also seek.
            if (trackingVolume) {
                return false;
            }

            float deltaY = e2.getY() - e1.getY();
            float deltaX = e2.getX() - e1.getX();

            // A fling counts only when mostly horizontal, longer than 100 px and faster than 100
            // px/s; volume tracking is then turned off for the rest of the gesture.
            if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 100 && Math.abs(velocityX) > 100) {
                if (deltaX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                canTrackVolume = false;
                return true;
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isFullscreen) {
                return false;
            }

            // GestureDetector reports distance as previous minus current position, so dragging
            // upward makes distanceY positive and raises volume.
            cumulativeDistanceX += distanceX;
            cumulativeDistanceY += distanceY;

            // Volume waits until more than 20 px of vertical travel has built up.
            if (!canTrackVolume || Math.abs(cumulativeDistanceY) <= 20) {
                return false;
            }

            float ratio = Math.abs(cumulativeDistanceX / cumulativeDistanceY);

            // Only near-vertical motion counts: horizontal travel must be under a fifth of
            // vertical; other motion clears the totals and starts over.
            if (Math.abs(ratio) < 0.2f) {
                // Example: max volume 15, height 1000 px, 70 px up gives 15 * 70 / 1000 = 1.05,
                // one step; smaller moves truncate to 0 and keep accumulating.
                int delta = (int) (volumeGradesPerHeight * cumulativeDistanceY / getHeight());

                if (delta != 0) {
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // FLAG_SHOW_UI displays the system volume panel; totals reset so the next step
                    // needs fresh travel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + delta, AudioManager.FLAG_SHOW_UI);

                    trackingVolume = true;
                    cumulativeDistanceY = 0;
                    cumulativeDistanceX = 0;
                }
            } else {
                cumulativeDistanceY = 0;
                cumulativeDistanceX = 0;
            }

            // Always false, so scrolls stay unconsumed even after a volume change.
            return false;
        }
    };
}
