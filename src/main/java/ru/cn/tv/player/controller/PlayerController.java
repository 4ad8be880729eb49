/*
 * A playback control bar that drives a MediaPlayerControl. It inflates a layout chosen by a
 * subclass, wires the play/pause, rewind, fast-forward, previous/next buttons and the seek bar,
 * and keeps them in step with the player. All timing goes through one Handler that delivers four
 * message codes to handleMessage: progress refresh, delayed seek, navigation reload and auto-hide.
 * Channel, telecast and previous/next data arrive through three CursorLoaders; a loaded telecast
 * triggers the navigation load, which fills prevTelecast and nextTelecast. updateControls reads
 * mPlayer without a null check, so setMediaPlayer must be called before the controls are
 * refreshed, and the context must be a FragmentActivity.
 */
package ru.cn.tv.player.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.tv.FavouriteStar;
import ru.cn.view.ControllerSeekBar;
import ru.onlain.tv.mobile.moe.R;

/**
 * The view is its own loader callback and its own Handler callback, so loader results and timer
 * messages both arrive in this class and share its fields.
 */
public class PlayerController extends FrameLayout implements LoaderManager.LoaderCallbacks<Cursor>, Handler.Callback {
    /**
     * Told to show when the controller is hidden and to hide when it is showing; setCompanion is
     * the only caller here.
     */
    public interface Companion {
        void show();

        void hide();
    }

    /**
     * Positions and durations are in milliseconds, as setProgress divides them by 1000; a live
     * position of zero or less means there is no live edge.
     */
    public interface MediaPlayerControl {
        void play();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        boolean isSeekable();

        int getLivePosition();

        void selectMedia(long telecastId, boolean fromMenu);

        long getBufferPosition();
    }

    /**
     * Receives nextTelecast, which is null when no next item was loaded.
     */
    public interface CompletionBehaviour {
        void onCompleted(Telecast telecast);
    }

    protected ImageButton buttonPlayPause;
    protected ImageButton buttonFfwd;
    protected ImageButton buttonRew;
    protected ImageButton buttonNext;
    protected ImageButton buttonPrev;
    protected ControllerSeekBar seekBar;
    protected FavouriteStar favouriteStar;
    private View rootView;
    private View timeWrapper;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * Milliseconds of inactivity before HIDE_WITH_TIMEOUT hides the bar.
     */
    protected int hideTimeout = 5000;
    /**
     * True while the user drags the seek bar; setProgress then leaves the thumb alone so it
     * doesn't jump back under the finger.
     */
    private boolean mDragging;
    private static final int SHOW_PROGRESS = 1;
    private static final int SEEK = 2;
    private static final int REFRESH_NAVIGATION = 3;
    private static final int HIDE_WITH_TIMEOUT = 4;

    /**
     * Set by setChannel and again when a telecast loads; loadNavigationItems uses it as the
     * collection id when getViewFrom returns 0.
     */
    private long currentChannelCnId;
    /**
     * Shared by stringForTime, which clears it before each format so that results don't pile up.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    protected MediaPlayerControl mPlayer;
    private Handler mHandler;
    /**
     * Pending seek target in milliseconds, or -1 when none. While it is set, setProgress shows it
     * instead of the player's position.
     */
    private int seekPosition = -1;
    /**
     * Counts consecutive Rew/Ffwd calls that arrive while a SEEK is still pending; it sets the
     * step size.
     */
    private int seekRepeatCount;

    /**
     * Filled by the navigation loader; null means there is no neighbour in that direction.
     */
    protected Telecast prevTelecast;
    protected Telecast nextTelecast;
    private CompletionBehaviour completionBehaviour;

    public boolean alwaysShow = false;
    /**
     * When true, contentCompleted switches straight to nextTelecast instead of calling
     * completionBehaviour.
     */
    public boolean automaticTransition = false;
    protected Companion companion;

    protected Telecast currentTelecast;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        buttonPlayPause = findViewById(R.id.id_7f0901da);
        buttonFfwd = findViewById(R.id.id_7f0900ea);
        buttonRew = findViewById(R.id.id_7f090209);
        buttonNext = findViewById(R.id.id_7f090199);
        buttonPrev = findViewById(R.id.id_7f0901f1);
        seekBar = findViewById(R.id.id_7f09014d);
        timeWrapper = findViewById(R.id.id_7f09028a);
        mEndTime = findViewById(R.id.id_7f090288);
        mCurrentTime = findViewById(R.id.id_7f090289);
        favouriteStar = findViewById(R.id.id_7f0900e9);

        buttonPlayPause.setOnClickListener(mPauseListener);

        if (buttonRew != null) {
            // While held, the listener calls Rew every 30 ms. Each call re-arms the 1-second SEEK
            // delay, so the player seeks only one second after release, and the growing repeat
            // count enlarges the step.
            buttonRew.setOnTouchListener(new RepeatedTouchListener(buttonRew, 30) {
                @Override
                protected void touched() {
                    Rew();
                    super.touched();
                }
            });
        }
        if (buttonFfwd != null) {
            buttonFfwd.setOnTouchListener(new RepeatedTouchListener(buttonFfwd, 30) {
                @Override
                protected void touched() {
                    Ffwd();
                    super.touched();
                }
            });
        }

        seekBar.setOnSeekBarChangeListener(mSeekListener);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(v -> nextMedia());
        }
        if (buttonPrev != null)
            buttonPrev.setOnClickListener(v -> prevMedia());
    }

    public PlayerController(Context context, AttributeSet attrs) {
        // getLayout must be overridden, otherwise construction fails.
        super(context, attrs);

        int layout = getLayout();
        if (layout == 0) {
            throw new RuntimeException("Not set layout");
        }

        // The handler is created before inflation because the views it serves need it as soon as
        // they exist.
        mHandler = new Handler(this);

        // With attachToRoot true, inflate returns this FrameLayout, so rootView is the whole view
        // and hiding it hides everything. With false, the inflated tree is added as a child and
        // only that child is hidden.
        rootView = LayoutInflater.from(context).inflate(layout, this, shouldHideRootContainer());
        if (!shouldHideRootContainer()) {
            addView(rootView);
        }
    }

    /**
     * Subclass hook: return false to keep this container visible and hide only the inflated
     * content.
     */
    protected boolean shouldHideRootContainer() {
        return true;
    }

    protected int getLayout() {
        return 0;
    }

    public void setCompletionBehaviour(CompletionBehaviour completionBehaviour) {
        this.completionBehaviour = completionBehaviour;
    }

    /**
     * Repeats touched() while a view is held down. ACTION_DOWN runs it at once and then every
     * repeatTimeout ms; ACTION_UP and ACTION_CANCEL stop it. A non-null mHandler means repetition
     * is running.
     */
    static class RepeatedTouchListener implements OnTouchListener {
        private View view;
        private long repeatTimeout;
        private Handler mHandler;

        Runnable mAction = new Runnable() {
            @Override
            public void run() {
                touched();
                // Repetition stops by itself when the view becomes disabled, for example when
                // updateControls disables fast-forward at the live edge.
                if (mHandler != null && view.isEnabled()) {
                    mHandler.postDelayed(this, repeatTimeout);
                }
            }
        };

        public RepeatedTouchListener(View view, long timeout) {
            repeatTimeout = timeout;
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // already repeating
                    if (mHandler != null) {
                        return true;
                    }

                    mHandler = new Handler();
                    mHandler.post(mAction);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mHandler.removeCallbacks(mAction);
                    mHandler = null;
                    break;
                case MotionEvent.ACTION_UP: {
                    // nothing is repeating
                    if (mHandler == null) {
                        return true;
                    }
                    mHandler.removeCallbacks(mAction);
                    mHandler = null;
                    break;
                }
            }

            // Returns false so the button still gets the event for its pressed state and other
            // handling.
            return false;
        }

        protected void touched() {
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Show the controller on screen. Unless alwaysShow is set, it will go away
     * automatically after hideTimeout milliseconds of inactivity.
     */
    public void show() {
        // The controls are refreshed before the view appears, which also restarts the
        // SHOW_PROGRESS loop.
        updateControls();
        rootView.setVisibility(View.VISIBLE);
        // Any earlier hide timer is cleared so the full timeout starts again.
        mHandler.removeMessages(HIDE_WITH_TIMEOUT);

        if (!alwaysShow) {
            mHandler.sendEmptyMessageDelayed(HIDE_WITH_TIMEOUT, hideTimeout);
        }
    }

    public final void setCompanion(Companion companion) {
        this.companion = companion;
        // The companion is given the opposite of the controller's current visibility at the moment
        // it is registered.
        if (companion != null) {
            if (isShowing()) {
                companion.hide();
            } else {
                companion.show();
            }
        }
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Stops the progress loop and the hide timer; once the view is gone, SHOW_PROGRESS would
        // not re-post itself anyway.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(HIDE_WITH_TIMEOUT);

        rootView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the position in whole seconds, or 0 with no player or during a drag. For example,
     * current 125000 ms and duration 3600000 ms give seek bar max 3600, progress 125, and the
     * labels "02:05" and "1:00:00".
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }

        int position = mPlayer.getCurrentPosition() / 1000;
        if (seekPosition != -1) {
            position = seekPosition / 1000;
        }

        int duration = mPlayer.getDuration() / 1000;
        if (seekBar != null && duration > 0) {
            seekBar.setMax(duration);
            // The long is narrowed to int before the division by 1000.
            int bufferPosition = (int) mPlayer.getBufferPosition() / 1000;
            Log.d("PlayerController", "Set progress " + position + " of " + duration + "(buffered position " + bufferPosition + ")");
            seekBar.setProgress(position);
            seekBar.setSecondaryProgress(bufferPosition);

            int livePosition = mPlayer.getLivePosition();
            // -1 tells the seek bar there is no live marker to draw.
            seekBar.setLivePosition(livePosition > 0 ? livePosition / 1000 : -1);
        }

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));

        return position;
    }

    public void updateControls() {
        // Derives every button state from the player and from the neighbour telecasts, then
        // refreshes progress.
        boolean seekable = seekable();
        boolean canTimeshift = timeshiftable();
        // more than 10 seconds behind the live position
        boolean behindLive = canTimeshift && mPlayer.getLivePosition() - mPlayer.getCurrentPosition() > 10000;
        boolean hasPreviousMedia = hasPreviousMedia();
        boolean hasNextMedia = hasNextMedia();

        // When behind live with no next item, navigation reloads when the stream's duration runs
        // out. Duration 3,700,000 and live 3,600,000 give 100,000 ms; a non-positive gap falls
        // back to 60 seconds.
        if (behindLive && !hasNextMedia) {
            int timeToLive = mPlayer.getDuration() - mPlayer.getLivePosition();
            mHandler.removeMessages(REFRESH_NAVIGATION);
            mHandler.sendEmptyMessageDelayed(REFRESH_NAVIGATION, timeToLive > 0 ? timeToLive : 60000);
        }

        if (buttonNext != null) {
            // Both navigation buttons appear if there is a neighbour in either direction or
            // timeshift is possible.
            buttonNext.setVisibility(hasNextMedia || hasPreviousMedia || canTimeshift ? VISIBLE : GONE);
        }

        if (buttonPrev != null) {
            buttonPrev.setVisibility(hasNextMedia || hasPreviousMedia || canTimeshift ? VISIBLE : GONE);
        }

        if (buttonFfwd != null) {
            // Fast-forward works on any seekable non-live content, but on live content only when
            // at least 10 seconds behind the live edge.
            boolean enabled = seekable && (!canTimeshift || behindLive);
            buttonFfwd.setEnabled(enabled);
            buttonFfwd.setFocusable(enabled);
        }

        if (buttonRew != null) {
            buttonRew.setEnabled(seekable);
            buttonRew.setFocusable(seekable);
        }


        // A duration of zero hides the seek bar and the time labels.
        boolean visible = mPlayer.getDuration() > 0;
        seekBar.setVisibility(visible? VISIBLE : GONE);
        // The thumb is shown only for seekable content.
        seekBar.setThumbVisible(seekable);
        if (timeWrapper != null) {
            timeWrapper.setVisibility(visible ? VISIBLE : GONE);
        }
        else {
            if (mEndTime != null)
                mEndTime.setVisibility(visible ? VISIBLE : GONE);
            if (mCurrentTime != null)
                mCurrentTime.setVisibility(visible? VISIBLE : GONE);
        }

        if (buttonPrev != null) {
            buttonPrev.setEnabled(seekable || hasPreviousMedia);
            buttonPrev.setFocusable(seekable || hasPreviousMedia);
        }
        if (buttonNext != null) {
            boolean canGoLive = canGoLive();
            // && binds tighter than ||, so this is hasNextMedia || (behindLive && canGoLive).
            buttonNext.setEnabled(hasNextMedia || behindLive && canGoLive);
            buttonNext.setFocusable(hasNextMedia || behindLive && canGoLive);
        }

        updatePausePlay();

        // Removing before sending keeps a single SHOW_PROGRESS chain instead of several
        // overlapping ones.
        if (mHandler.hasMessages(SHOW_PROGRESS)) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }

        boolean isPlaying = mPlayer.isPlaying();
        buttonPlayPause.setSelected(isPlaying);
    }

    private String stringForTime(int timeMs) {
        // The argument is a count of seconds; every caller passes values already divided by 1000.
        // For example, 3725 gives "1:02:05" and 65 gives "01:05".
        int totalSeconds = timeMs;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private View.OnClickListener mPauseListener = view -> {
        doPauseResume();
        updateControls();
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Stops progress updates so the thumb follows only the finger.
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;

            mHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags seek the player; changes made by setProgress are ignored.
            if (!fromuser) {
                return;
            }

            if (mPlayer == null) {
                return;
            }

            if (!seekable()) {
                return;
            }

            // Each change restarts the SEEK timer. Timeshift content waits 300 ms so that fast
            // drags collapse into one seek; other content seeks on the next handler turn.
            int delay = 0;

            if (timeshiftable()) {
                delay = 300;
            }

            if (mCurrentTime != null) mCurrentTime.setText(stringForTime(progress));
            mHandler.removeMessages(SEEK);
            // The bar works in seconds: progress 125 becomes seekPosition 125000 ms.
            seekPosition = progress * 1000;
            mHandler.sendEmptyMessageDelayed(SEEK, delay);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // Shows the pending seekPosition right away, because SEEK may not have fired yet.
            setProgress();
            updatePausePlay();

            // Ensure that progress is properly updated in the future.
            if (mHandler.hasMessages(SHOW_PROGRESS)) {
                mHandler.removeMessages(SHOW_PROGRESS);
            }
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };


    /**
     * Calls that arrive within a second of each other add up. The step is 10 s shifted left by
     * min(count/10, 2): 10 s for repeats 0 to 9, 20 s for 10 to 19, and 40 s from 20 on. The
     * result is clamped at 0, and the player seeks one second after the last call.
     */
    public void Rew() {
        if (mPlayer == null) {
            return;
        }

        if (mHandler.hasMessages(SEEK)) {
            seekRepeatCount += 1;
            mHandler.removeMessages(SEEK);
        } else {
            seekRepeatCount = 0;
        }

        // Only the first call of a burst starts from the player's position; later calls build on
        // seekPosition.
        if (seekRepeatCount == 0) {
            seekPosition = mPlayer.getCurrentPosition();
        }

        int increment = 10 * 1000 << Math.min(seekRepeatCount / 10, 2);

        seekPosition -= increment;
        if (seekPosition < 0) {
            seekPosition = 0;
        }

        mHandler.sendEmptyMessageDelayed(SEEK, 1000);
        setProgress();
    }

    /**
     * Same accumulation as Rew, moving forward. Nothing happens once the position has reached the
     * duration.
     */
    public void Ffwd() {
        if (mPlayer == null) {
            return;
        }

        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        int livePosition = mPlayer.getLivePosition();

        if (position >= duration) {
            return;
        }

        if (mHandler.hasMessages(SEEK)) {
            seekRepeatCount += 1;
            mHandler.removeMessages(SEEK);
        } else {
            seekRepeatCount = 0;
        }

        if (seekRepeatCount == 0) {
            seekPosition = position;
        }

        int increment = 10 * 1000 << Math.min(seekRepeatCount / 10, 2);

        seekPosition += increment;
        if (seekPosition > duration) {
            seekPosition = duration;
        }
        // When the live edge lies inside the stream, the target stops there. For example, position
        // 3,590,000 plus 10,000 against live 3,600,000 gives 3,600,000.
        if (livePosition > 0 && livePosition < duration && seekPosition >= livePosition) {
            seekPosition = livePosition;
        }

        mHandler.sendEmptyMessageDelayed(SEEK, 1000);
        setProgress();
    }

    /**
     * More than one minute into seekable content, the item restarts. Otherwise the previous
     * telecast is chosen, and failing that, seekable content rewinds to 0.
     */
    public void prevMedia() {
        if (mPlayer == null) {
            return;
        }

        if (canStartOver()) {
            mPlayer.seekTo(0);
        } else {
            if (hasPreviousMedia()) {
                // Button navigation passes fromMenu false; contentCompleted passes true.
                mPlayer.selectMedia(prevTelecast.id, false);
            } else if (seekable()) {
                mPlayer.seekTo(0);
            } else {
                Log.e("PlayerController", "Unhandled prev action");
            }
        }

        updateControls();
    }

    /**
     * Jumping to the live edge takes priority over switching to the next telecast.
     */
    public void nextMedia() {
        if (mPlayer == null) {
            return;
        }

        if (canGoLive()) {
            mPlayer.seekTo(mPlayer.getLivePosition());
        } else {
            if (hasNextMedia()) {
                mPlayer.selectMedia(nextTelecast.id, false);
            } else {
                Log.e("PlayerController", "Unhandled next action");
            }
        }

        updateControls();
    }

    public void contentCompleted() {
        // The next telecast plays automatically only when automaticTransition is set; otherwise
        // the behaviour decides and may receive null.
        if (hasNextMedia() && automaticTransition) {
            mPlayer.selectMedia(nextTelecast.id, true);
        } else if (completionBehaviour != null) {
            completionBehaviour.onCompleted(nextTelecast);
        }
    }

    protected final boolean seekable() {
        return mPlayer.isSeekable();
    }

    private boolean timeshiftable() {
        return seekable() && mPlayer.getLivePosition() > 0;
    }

    /**
     * True only when the live edge lies strictly inside the stream's duration.
     */
    protected final boolean canGoLive() {
        return seekable() && mPlayer.getLivePosition() > 0 && mPlayer.getLivePosition() < mPlayer.getDuration();
    }

    /**
     * The threshold is 60,000 ms of playback.
     */
    protected final boolean canStartOver() {
        return seekable() && mPlayer.getCurrentPosition() > 60 * 1000;
    }

    protected final boolean hasNextMedia() {
        return nextTelecast != null;
    }

    protected final boolean hasPreviousMedia() {
        return prevTelecast != null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS: {
                setProgress();
                if (mPlayer != null && !mDragging && isShowing() && mPlayer.isPlaying()) {
                    // The loop re-posts every second only while visible, playing and not dragging.
                    // Otherwise it stops until updateControls or the end of a drag restarts it.
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                }
                return true;
            }

            case SEEK: {
                if (mPlayer != null) {
                    mPlayer.seekTo(seekPosition);
                    // Clearing the target makes setProgress show the player's position again and
                    // starts the next Rew/Ffwd burst at a count of 0.
                    seekPosition = -1;
                    seekRepeatCount = 0;
                }

                return true;
            }

            case REFRESH_NAVIGATION:
                // Sent by updateControls so the previous/next items are fetched again once live
                // content moves on.
                loadNavigationItems();
                return true;

            case HIDE_WITH_TIMEOUT: {
                hide();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key down cancels auto-hide and key up restarts it, so holding a key keeps the bar on
        // screen.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                mHandler.removeMessages(HIDE_WITH_TIMEOUT);
                break;

            case KeyEvent.ACTION_UP:
                if (isShowing() && !alwaysShow) {
                    mHandler.sendEmptyMessageDelayed(HIDE_WITH_TIMEOUT, hideTimeout);
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events that no child consumed are passed through without touching the hide timer.
        if (!super.dispatchTouchEvent(ev)) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(HIDE_WITH_TIMEOUT);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isShowing() && !alwaysShow) {
                    mHandler.sendEmptyMessageDelayed(HIDE_WITH_TIMEOUT, hideTimeout);
                }
                break;
        }

        return true;
    }

    public final void setTelecast(long telecastId) {
        // Asking again for the telecast already loaded does nothing.
        if (this.currentTelecast != null && this.currentTelecast.id == telecastId)
            return;

        // Old navigation state is dropped before the new load, so stale previous/next items never
        // apply to the new telecast.
        mHandler.removeMessages(REFRESH_NAVIGATION);
        LoaderManager loaderManager = ((FragmentActivity) getContext()).getSupportLoaderManager();
        loaderManager.destroyLoader(NAVIGATION_LOADER);

        currentTelecast = null;
        prevTelecast = null;
        nextTelecast = null;
        onTelecastChanged(null);
        updateControls();

        // An id of -1 clears the telecast and cancels any load in progress.
        if (telecastId == -1) {
            loaderManager.destroyLoader(TELECAST_LOADER);
        } else {
            Bundle args = new Bundle();
            args.putLong("telecastId", telecastId);

            loaderManager.restartLoader(TELECAST_LOADER, args, this);
        }
    }

    protected void onTelecastChanged(Telecast telecast) {
    }

    /**
     * Needs a loaded telecast. The collection id comes from DorvolioTracker unless getViewFrom
     * returns 0, in which case the current channel's id is used.
     */
    private void loadNavigationItems() {
        if (currentTelecast == null)
            return;

        long providerId = DorvolioTracker.getCollectionId();
        Integer viewFrom = DorvolioTracker.getViewFrom();
        if (viewFrom != null && viewFrom == 0)
            providerId = currentChannelCnId;

        Bundle args = new Bundle();
        args.putLong("collectionId", providerId);
        args.putLong("telecastId", currentTelecast.id);
        ((FragmentActivity) getContext()).getSupportLoaderManager().restartLoader(NAVIGATION_LOADER, args, this);
    }

    protected void onChannelChanged(String title, String image) {
    }

    public final void setChannel(long cnId) {
        if (currentChannelCnId != cnId) {
            currentChannelCnId = cnId;
            // The star stays hidden until the channel loader reports whether the channel may show
            // it.
            favouriteStar.setVisibility(View.INVISIBLE);
            updateControls();

            Bundle b = new Bundle();
            b.putLong("cnId", cnId);
            ((FragmentActivity) getContext()).getSupportLoaderManager().restartLoader(CHANNEL_LOADER, b, this);
            onChannelChanged(null, null);
        }
    }

    /**
     * Loader ids, unique within the activity's LoaderManager.
     */
    private static final int CHANNEL_LOADER = 200;
    private static final int TELECAST_LOADER = 201;
    private static final int NAVIGATION_LOADER = 202;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown id leaves the Uri null.
        Uri uri = null;

        switch (id) {
            case CHANNEL_LOADER:
                uri = TvContentProviderContract.channel(args.getLong("cnId"));
                break;

            case TELECAST_LOADER:
                uri = TvContentProviderContract.telecastUri(args.getLong("telecastId"));
                break;

            case NAVIGATION_LOADER:
                uri = TvContentProviderContract.prevNextTelecasts(args.getLong("collectionId"), args.getLong("telecastId"));
                break;
        }

        return new CursorLoader(getContext(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case CHANNEL_LOADER:
                if (data != null && data.getCount() > 0) {
                    // The channel cursor is expected to be a CursorWrapper around a ChannelCursor.
                    ChannelCursor cursor = (ChannelCursor) ((CursorWrapper) data).getWrappedCursor();
                    cursor.moveToFirst();

                    long newCnId = cursor.getChannelId();
                    boolean favourite = cursor.getFavourite() > 0;
                    boolean porn = cursor.getIsPorno() == 1;
                    boolean intersections = cursor.getIsIntersections() == 1;

                    String imageUrl = cursor.getImage();
                    onChannelChanged(cursor.getTitle(), imageUrl);

                    // The star is shown only when getIsPorno and getIsIntersections both differ
                    // from 1.
                    if (favouriteStar != null && !porn && !intersections) {
                        favouriteStar.setVisibility(VISIBLE);
                        favouriteStar.favourite(newCnId, favourite);
                    }
                }

                break;

            case TELECAST_LOADER:
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    String json = data.getString(data.getColumnIndex("data"));
                    currentTelecast = Telecast.fromJson(json);
                    // The telecast's channel replaces currentChannelCnId before the navigation
                    // load, which may use it as the collection id.
                    currentChannelCnId = currentTelecast.channel.channelId;
                    onTelecastChanged(currentTelecast);
                    loadNavigationItems();
                    updateControls();
                }
                break;

            case NAVIGATION_LOADER:
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    String prevData = data.getString(data.getColumnIndex("prev_telecast"));
                    String nextData = data.getString(data.getColumnIndex("next_telecast"));

                    // Both neighbours are replaced together on every navigation result.
                    prevTelecast = Telecast.fromJson(prevData);
                    nextTelecast = Telecast.fromJson(nextData);
                    updateControls();
                }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    protected void play() {
        if (mPlayer == null) {
            return;
        }

        // The player is called only when its state differs, but the button is always refreshed.
        if (!mPlayer.isPlaying()) {
            mPlayer.play();
        }

        updatePausePlay();
    }

    protected void pause() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        updatePausePlay();
    }

    public void performFavStarClick() {
        favouriteStar.performClick();
    }

    public void reset() {
        // Drops every pending message, including a pending SEEK, so an unfinished Rew/Ffwd burst
        // never reaches the player.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Toggles playback, then syncs only the play/pause button; the click listener also calls
     * updateControls.
     */
    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.play();
        }

        updatePausePlay();
    }

    public void setAlwaysShow(boolean alwaysShow) {
        // A hide timer that is already scheduled keeps running; the flag takes effect on the next
        // show or input.
        this.alwaysShow = alwaysShow;
    }
}
