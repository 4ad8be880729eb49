/*
 * Hosts a SimplePlayer view and plays either a live channel, optionally shifted back in time, or
 * an archived telecast, while ads, casting, statistics and a remote controller follow the same
 * playback. A play request sets the channel or telecast id and asks PlaybackViewModel for data.
 * The view model observers registered in onCreate then pick a location, store it with setSource
 * and call playSource. playSource runs the pre-roll through AdPlayController, whose break-end
 * callback starts the content in _playContent. The onAirOrTimeshift flag and timeShiftOffset
 * define the mode, and a Handler schedules schedule refreshes at telecast boundaries and a delayed
 * buffering spinner. The fragment's arguments Bundle carries the last source, position and an
 * ad-on-stop flag from onStop to the next play request, while onSaveInstanceState keeps ids and
 * offsets across recreation.
 */
package ru.cn.tv.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.annimon.stream.Stream;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import ru.cn.ad.AdPlayController;
import ru.cn.ad.ContentProgress;
import ru.cn.ad.MiddleRollBanner;
import ru.cn.ad.MiddleRollVideo;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.medialocator.replies.Rip;
import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.domain.FeedbackBuilder;
import ru.cn.domain.Preferences;
import ru.cn.domain.UDPProxySettings;
import ru.cn.domain.ads.AdPlaces;
import ru.cn.domain.statistics.dorvolio.ErrorCode;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.domain.statistics.dorvolio.TimeMeasure;
import ru.cn.domain.statistics.dorvolio.TypeOfMeasure;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.peersay.controllers.DialogsRemoteController;
import ru.cn.peersay.controllers.PlayerRemoteController;
import ru.cn.player.SimplePlayer;
import ru.cn.player.timeshift.StreamTimeshifter;
import ru.cn.tv.player.controller.PlayerController;
import ru.cn.utils.Logger;
import ru.cn.utils.Utils;
import ru.dorvolio.mediascope.MediaScopePlaybackMode;
import ru.dorvolio.mediascope.MediaScopeTracker;
import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.base.FitMode;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.metadata.MetadataItem;
import ru.onlain.tv.mobile.moe.R;

public class SimplePlayerFragment extends Fragment implements PlayerController.MediaPlayerControl, Handler.Callback, PlayerRemoteController.IRemotePlayer,
        AdPlayController.Listener, ContentProgress, StreamTimeshifter.Callback {
    private static final String LOG_TAG = SimplePlayerFragment.class.getSimpleName();

    /**
     * Smallest nonzero timeshift offset in seconds: 60 on TV, 15 elsewhere. seekTo snaps any
     * smaller offset either back to live or up to this value.
     */
    private final int MINIMUM_TIME_SHIFT_OFFSET = Utils.isTV() ? 60 : 15;

    protected PlaybackViewModel viewModel;
    protected SimplePlayer playerView;
    /**
     * Start of the current telecast. Only setTelecastInfo sets it, and only when the loaded
     * telecast is the current one; _setTelecastId clears it. Live positions, durations and
     * live-versus-archive decisions are measured from it, and each of them handles null.
     */
    protected Calendar currentTelecastDate;
    protected String currentChannelTitle;
    protected AdPlayController adController;
    protected SimplePlayerFragmentListener listener;
    protected boolean playingAd = false;

    private Context context;
    private ProgressBar progressBar;
    private PlayerController playerController;
    private PlayerRemoteController remoteController;
    private float aspectRatio;
    private int cropX;
    private int cropY;
    /**
     * Position in ms to resume from. In live mode getCurrentPosition returns it in place of the
     * clock-derived value while it is above 0, and _playContent seeks to it after starting the
     * source.
     */
    private int stoppedPosition;
    /**
     * -1 means no telecast; _playChannel sets it while it waits for channel info to name the
     * telecast on air.
     */
    private long currentTelecastId = -1L;
    private long currentChannelId;
    private long contractorId;
    private Handler mHandler;
    private boolean continuePlaybackAfterAd = false;
    /**
     * True while playing a channel stream, live or shifted; false while playing an archived
     * telecast. Together with timeShiftOffset it yields the PlaybackMode.
     */
    private boolean onAirOrTimeshift = false;
    private boolean isPorno;
    private boolean isIntersections;
    private String currentSource;
    private CastSession castSession;
    /**
     * Set by setTelecastLocations when neither the telecast's times nor any location are known
     * yet; setTelecastInfo consumes it once the times arrive and then chooses between live
     * playback and the availability dialog.
     */
    private boolean waitingTelecastInfoWithoutLocations;
    /**
     * Raw schedule value from the channel cursor; only the value 1 is treated as having a
     * schedule.
     */
    private int hasSchedule = 0;
    private StreamTimeshifter timeshifter;
    /**
     * Seconds behind live; 0 means on air. It is also the key used to compare a new seek target
     * with the current one.
     */
    private int timeShiftOffset = 0;
    private Calendar currentTelecastEnd;
    /**
     * Reset by setSource and set on the first PLAYING state, so onError falls back to other player
     * types or locations only before the current source has ever played.
     */
    private boolean isInPlayingState;
    private boolean retriedWithPlayerType0;
    private MediaScopeTracker mediaScopeTracker;
    /**
     * Measures content loading time. _playContent starts it or continues it, and it is reported
     * and cleared on the first PLAYING state or on a failure, so each load is reported once.
     */
    private TimeMeasure timeMeasure;
    /**
     * Milliseconds subtracted from live positions after a start-over. onSeekCompleted sets it to
     * the position at which the restart happened, so the playhead counts again from the restart
     * point.
     */
    private long startOverCorrection = 0L;

    /**
     * Locations of the current channel in the view model's order; null means not loaded yet.
     * _setChannelId clears it whenever the channel changes.
     */
    private List<MediaLocation> channelLocations;
    /**
     * Index of the location being tried. onError, playSource and onCastDisconnect move it, and
     * setChannelLocations and goToAir reset it to 0.
     */
    private int channelLocationsCurrentItem = 0;

    /**
     * Receives content player events. onAdBreak detaches it so ad playback does not drive the
     * content controls or statistics; onAdBreakEnded and the play methods attach it again.
     */
    private SimplePlayer.Listener playerCallbacks = new SimplePlayer.Listener() {
        @Override
        public void onComplete() {
            // content ended more than 30 seconds before its duration
            if (getDuration() - getCurrentPosition() > 30000) {
                // The gap is in milliseconds, so a source that ends 31 s early is reported and one
                // that ends 29 s early is not; completion is handled either way.
                DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, "PrematureCompletionError", 1100, "uri=" + currentSource);
            }
            DorvolioTracker.watch(1001);
            if (playerController != null) {
                playerController.contentCompleted();
            }
        }

        @Override
        public void endBuffering() {
            progressBar.setVisibility(View.GONE);
            // Cancels the spinner that startBuffering scheduled, so buffering shorter than 500 ms
            // never shows it.
            mHandler.removeMessages(2);
            DorvolioTracker.playbackBuffering(false, playerView.getState() == MediaPlayer.PlayerState.PLAYING);
        }

        @Override
        public void onError(int what, int extra) {
            playing(false);
            progressBar.setVisibility(View.GONE);
            DorvolioTracker.watch(1200);
            DorvolioTracker.playbackError(isInPlayingState, what, extra, currentChannelId, currentChannelTitle, currentTelecastId);

            // Fallbacks apply only to a source that has not reached PLAYING yet; an error after
            // playback began goes straight to stop and the error dialog.
            if (!isInPlayingState) {
                // Error 5 on the first attempt retries the same source once with player type 0.
                // setSource resets the retry flag, so each new source gets one retry.
                if (what == 5 && !retriedWithPlayerType0) {
                    retriedWithPlayerType0 = true;
                    playerView.setPlayerType(0);
                    playSource();
                    return;
                }

                // Error 0 resets the player type to -1 before another location is tried.
                if (what == 0) {
                    playerView.setPlayerType(-1);
                }

                if (onAirOrTimeshift) {
                    // Locations are not loaded yet: _playCurrentChannel only requests them, and
                    // playback resumes from setChannelLocations.
                    if (channelLocations == null) {
                        _playCurrentChannel();
                        return;
                    }

                    // try the next available location of the channel
                    if (channelLocationsCurrentItem < channelLocations.size() - 1) {
                        channelLocationsCurrentItem++;
                        // The index has already moved, so a denied next location ends the attempt
                        // with the dialog. With 3 locations, a failure at index 0 tries index 1; a
                        // failure at index 2 has no next location and falls through.
                        if (channelLocations.get(channelLocationsCurrentItem).access != MediaLocation.Access.denied) {
                            _playCurrentChannel();
                            return;
                        }
                    }
                }
            }

            stop();
            showErrorDialog(extra, what);

            // Reports a failed load's time once and clears the measure, so a later PLAYING state
            // does not report it again.
            if (timeMeasure != null) {
                timeMeasure.measureEnd();
                DorvolioTracker.timeMeasure(TypeOfMeasure.TIME_OF_CONTENT_LOADING, timeMeasure);
                timeMeasure = null;
            }
            playerView.setPlayerType(-1);
        }

        @Override
        public void onMetadata(List<MetadataItem> metadata) {
            adController.setMetadata(metadata);
        }

        @Override
        public void qualityChanged(int quality) {
            DorvolioTracker.qualityChanged(quality);
        }

        @Override
        public void startBuffering() {
            // The spinner appears only if buffering is still going 500 ms later, when
            // handleMessage receives message 2.
            mHandler.sendEmptyMessageDelayed(2, 500);
            DorvolioTracker.playbackBuffering(true, playerView.getState() == MediaPlayer.PlayerState.PLAYING);
        }

        @Override
        public void stateChanged(MediaPlayer.PlayerState state) {
            switch (state) {
                // Unregisters this fragment as content progress, so the ad controller stops
                // tracking a stopped stream for mid-rolls.
                case STOPPED:
                    mHandler.removeMessages(2);
                    adController.setContentProgress(null);
                    playerController.setAlwaysShow(true);
                    showPlayerControlIfMaximize();
                    DorvolioTracker.watch(1000);
                    if (mediaScopeTracker != null) {
                        mediaScopeTracker.onStopPlaying();
                    }
                    playing(false);
                    break;
                case PAUSED:
                    playerController.setAlwaysShow(true);
                    playerController.show();
                    DorvolioTracker.watch(1100);
                    if (mediaScopeTracker != null) {
                        mediaScopeTracker.onStopPlaying();
                    }
                    playing(false);
                    break;
                case LOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case LOADED:
                    playerController.setAlwaysShow(false);
                    progressBar.setVisibility(View.GONE);
                    break;
                case PLAYING:
                    playerController.setAlwaysShow(false);
                    // Registers this fragment as the ContentProgress the ad controller reads
                    // positions from while content plays.
                    adController.setContentProgress(SimplePlayerFragment.this);

                    // Channels with a schedule are tracked per telecast, others per channel.
                    if (hasSchedule == 1) {
                        DorvolioTracker.telecastStart(currentTelecastId, playerView.getPlayerType());
                    } else {
                        DorvolioTracker.channelStart(currentChannelId, currentChannelTitle, playerView.getPlayerType());
                    }

                    if (timeMeasure != null) {
                        timeMeasure.measureEnd();
                        DorvolioTracker.timeMeasure(TypeOfMeasure.TIME_OF_CONTENT_LOADING, timeMeasure);
                        timeMeasure = null;
                    }

                    if (mediaScopeTracker != null) {
                        mediaScopeTracker.onStartPlaying();
                    }

                    // Marks the source as played, which turns off the error fallbacks in onError
                    // until setSource is called for a new source.
                    isInPlayingState = true;
                    playing(true);

                    // With player type 105, the type that onCastConnectionSuccess sets, the
                    // controls stay visible during playback.
                    if (playerView.getPlayerType() == 105) {
                        playerController.setAlwaysShow(true);
                        showPlayerControlIfMaximize();
                    }
                    break;
                default:
                    break;
            }

            // Runs after every state, including those the switch ignores, so controls and the
            // remote controller always reflect the new state.
            if (playerController != null) {
                playerController.updateControls();
            }

            if (remoteController != null) {
                remoteController.onStateChanged(context, state);
            }
        }

        @Override
        public void videoSizeChanged(int width, int height) {
            if (listener != null) {
                listener.videoSizeChanged(width, height);
            }
        }
    };

    /**
     * On a disconnect with a nonzero status, shows the Play services error dialog if the fragment
     * is attached; status 2002 is not reported as an error.
     */
    private Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            DorvolioTracker.setCurrentViewScreen("0");
            if (statusCode != 0) {
                if (isAdded()) {
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), statusCode, 2).show();
                }

                if (statusCode != 2002) {
                    DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, "ChromecastConnectionError", statusCode, null);
                }
            }
        }
    };

    public ITrackSelector getAudioTrackInfoProvider() {
        return playerView.getAudioTrackProvider();
    }

    public ITrackSelector getSubtitlesTrackProvider() {
        return playerView.getSubtitlesTrackProvider();
    }

    public ITrackSelector getVideoTrackInfoProvider() {
        return playerView.getVideoTracksProvider();
    }

    /**
     * Moves the listener from the old session to the new one before the field is replaced.
     * Clearing the session while casting with type 105 returns the player to type -1 and stops it.
     */
    public final void setCastSession(CastSession castSession) {
        if (this.castSession != null) {
            this.castSession.removeCastListener(castListener);
        }

        if (castSession != null) {
            castSession.addCastListener(castListener);
        } else if (playerView.getPlayerType() == 105) {
            playerView.setPlayerType(-1);
            playerView.stop();
        }

        this.castSession = castSession;
        playerView.setCastSession(castSession);
    }

    /**
     * getPlaybackMode derives it from onAirOrTimeshift and timeShiftOffset; it is not stored.
     */
    public enum PlaybackMode {
        ON_AIR,
        TIMESHIFT,
        ARCHIVE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment is the handler's callback, so delayed messages 0, 1 and 2 arrive in
        // handleMessage on the main thread.
        mHandler = new Handler(this);

        viewModel = ViewModels.get(this, PlaybackViewModel.class);
        // Each view model stream feeds one setter, and these setters continue the play requests
        // started by _playChannel and _playTelecast.
        viewModel.channel().observe(this, this::setChannelInfo);
        viewModel.channelLocations().observe(this, this::setChannelLocations);
        viewModel.currentTelecast().observe(this, this::setCurrentTelecast);
        viewModel.telecast().observe(this, this::setTelecastInfo);
        viewModel.telecastLocations().observe(this, this::setTelecastLocations);

        // Starts an empty arguments bundle, which serves as the store for the saved source,
        // position and ad-on-stop flag.
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The application context outlives the activity; it is used for preferences, ad places and
        // the ad controller.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playerView = view.findViewById(R.id.simple_player);
        playerView.addListener(playerCallbacks);
        progressBar = view.findViewById(R.id.progress);

        ViewGroup adViewGroup = view.findViewById(R.id.ad_layout);
        // The ad controller shares the player view for ads and reports break start and end back
        // through this fragment's Listener methods.
        adController = new AdPlayController(context, playerView, adViewGroup, this);

        // restore playback state after recreation
        if (savedInstanceState != null) {
            stoppedPosition = savedInstanceState.getInt("stoppedPosition");
            // The telecast id is restored before the channel id, because _setChannelId loads
            // channel info only while no telecast is set.
            _setTelecastId(savedInstanceState.getLong("currentTelecastId"));
            _setChannelId(savedInstanceState.getLong("currentChannelId"));
            timeShiftOffset = savedInstanceState.getInt("timeShiftOffset");
            startOverCorrection = savedInstanceState.getLong("startOverCorrection");
            onAirOrTimeshift = savedInstanceState.getBoolean("onAir");
            DorvolioTracker.restoreSessionParams(savedInstanceState);

            // A restored archive resumes when a telecast id is positive, a restored live session
            // when a channel id is positive.
            if (!onAirOrTimeshift) {
                if (currentTelecastId > 0) {
                    _playCurrentTelecast();
                }
            } else if (currentChannelId > 0) {
                _playCurrentChannel();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.v2_fragment_simple_player, null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        adController.onActivityResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Remembers whether an ad was on screen at stop; the next _playChannel or _playTelecast
        // skips the pre-roll reset once when it is true.
        getArguments().putBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, playingAd);

        // Saves the source and clamped position so the next play request resumes them; nothing is
        // saved while an ad plays.
        if (!playingAd && getCurrentSource() != ""){
            saveSource(getCurrentSource());
            savePosition(getCurrentPositionReal());
        }

        // Cast playback (type 105) continues when the fragment stops. Otherwise locations are
        // dropped, so the next start loads them again.
        if (playerView.getPlayerType() != 105) {
            channelLocations = null;
            stop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // Local playback is paused and its position kept for _playContent to seek to; cast
        // playback continues.
        if (playerView.getPlayerType() != 105) {
            playerView.pause();
            stoppedPosition = getCurrentPosition();

            if (timeshifter != null) {
                timeshifter.cancelRequests();
            }
        }

        // Cancels pending schedule refreshes. Message 2 for the spinner stays queued.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stoppedPosition", stoppedPosition);
        outState.putLong("currentTelecastId", currentTelecastId);
        outState.putLong("currentChannelId", currentChannelId);
        outState.putInt("timeShiftOffset", timeShiftOffset);
        outState.putLong("startOverCorrection", startOverCorrection);
        outState.putBoolean("onAir", onAirOrTimeshift);
        DorvolioTracker.saveSessionParams(outState);
    }

    @Override
    public boolean allowBlocking() {
        // Blocking is allowed only in archive mode.
        return getPlaybackMode() == PlaybackMode.ARCHIVE;
    }

    @Override
    public void onPurchaseNoAds() {
        viewModel.purchaseNoAds();
    }

    /**
     * StreamTimeshifter callback. Offset 0 means back to live, so the channel is played again. Any
     * other offset plays the returned source from the timeshifter's location, and a restart sets
     * startOverCorrection so positions count from the restart point.
     */
    @Override
    public void onSeekCompleted(String source, int offset, boolean restart) {
        DorvolioTracker.watch(1000);
        DorvolioTracker.setSessionParams(DorvolioTracker.getViewFrom(), 0);
        if (offset == 0) {
            _playCurrentChannel();
        } else {
            MediaLocation location = timeshifter.location;

            timeShiftOffset = offset;
            if (restart) {
                startOverCorrection = getCurrentPosition();
            }
            _setContractorId(location.contractorId);
            long territoryId = location.territoryId;
            // Drops any running measure so _playContent starts a fresh one for the shifted source.
            timeMeasure = null;
            // The session kind passed is 2 here, 1 in _playCurrentChannel and 0 in
            // setTelecastLocations; the title is sent only for locations without a channel id.
            DorvolioTracker.createTrackingSession(2, location.contractorId, location.sourceUri, source, location.channelId != 0 ? null : location.title);
            // Reschedules the telecast-change check against shifted time, so message 1 fires at
            // the shifted telecast end.
            waitForTelecastChange();
            setSource(source, location.getAspectRatio(), location.cropX, location.cropY);
            playSource();
        }
    }

    @Override
    public void onSeekFailed() {
        DorvolioTracker.watch(1000);
        DorvolioTracker.setSessionParams(DorvolioTracker.getViewFrom(), 0);
        // A failed seek falls back to the live stream of the current channel.
        _playCurrentChannel();
    }

    /**
     * Resumes locally from the first location at the position reached on the cast device. It does
     * nothing if no source was ever set, and plays only while visible.
     */
    protected void onCastDisconnect() {
        DorvolioTracker.setCurrentViewScreen("0");
        if(currentSource == null) {
            return;
        }

        channelLocationsCurrentItem = 0;
        stoppedPosition = getCurrentPosition();
        playerView.setPlayerType(-1);

        if (isVisible()) {
            playSource();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Ignored while detached, since the view model results would have no screen to
                // update.
                if (getActivity() != null) {
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        long channelId = bundle.getLong("cnId");
                        if (channelId != 0) {
                            viewModel.loadChannel(channelId);
                        }
                    }
                }
                return true;
            case 1:
                if (getActivity() != null) {
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        long channelId = bundle.getLong("cnId");
                        // Message 1 is valid only in timeshift mode with a channel; any other case
                        // is logged and dropped.
                        if (channelId != 0 && getPlaybackMode() == PlaybackMode.TIMESHIFT) {
                            long offsetTime = Utils.getCalendar().getTimeInMillis() / 1000 - timeShiftOffset;
                            viewModel.loadCurrentTelecast(channelId, offsetTime);
                        } else {
                            Log.e(LOG_TAG, "Something goes wrong with timeshift timer id=" + channelId + " air=" + onAirOrTimeshift + " offset=" + timeShiftOffset);
                        }
                    }
                }
                return true;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                return true;
        }
        return false;
    }

    /**
     * Keeps the local position so the cast device can start there, then stops local playback and
     * hides the controls.
     */
    protected void onCastConnectionInProgress() {
        stoppedPosition = getCurrentPosition();
        stop();
        progressBar.setVisibility(View.GONE);
        playerController.hide();
    }

    /**
     * Switches to player type 105 and replays the current source on the cast device; nothing
     * happens if no source was set.
     */
    protected void onCastConnectionSuccess(String deviceName) {
        DorvolioTracker.setCurrentViewScreen("1");
        if (currentSource == null) {
            return;
        }

        playerView.setPlayerType(105);

        if (isVisible()) {
            playSource();
        }
    }

    /**
     * Hook for subclasses, called through loadDeniedLocation after the spinner is hidden; empty
     * here.
     */
    protected void onLoadDeniedLocation(long channelId, long contractorId) {
    }

    protected void telecastInfoLoaded(Telecast telecast) {
        if (listener != null) {
            listener.onTelecastInfoLoaded(telecast.title, telecast.description);
        }
    }

    protected void channelInfoLoaded(long channelId, String channelTitle, boolean isFavourite, int number, boolean isDenied, boolean isIntersections) {
        if (listener != null) {
            listener.onChannelInfoLoaded(channelId, channelTitle, isFavourite, number, isDenied);
        }
    }

    /**
     * Maps the scaling_level preference 0, 1 and 2 to height, width and size fitting; any other
     * value falls back to fitting by height.
     */
    protected FitMode getDefaultFitMode(Context context) {
        int scalingLevel = Preferences.getInt(context, "scaling_level");

        switch (scalingLevel) {
            case 0:
                return FitMode.FIT_TO_HEIGHT;
            case 1:
                return FitMode.FIT_TO_WIDTH;
            case 2:
                return FitMode.FIT_TO_SIZE;
            default:
                return FitMode.FIT_TO_HEIGHT;
        }
    }

    public void setListener(SimplePlayerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Play a channel in current stream.
     *
     * @param channelId     channel id.
     * @param clearResumeDB whether to clear the saved source and position.
     */
    public void playChannel(long channelId, boolean clearResumeDB) {
        // Clearing the saved source makes _playChannel take the fresh path with a pre-roll in
        // place of resuming the last stream.
        if (clearResumeDB) {
            saveSource("");
            savePosition(0);
        }

        // Listener is attached again here because an unfinished ad break may have left it
        // detached.
        playerView.addListener(playerCallbacks);
        _playChannel(channelId);
    }

    /**
     * Play a telecast in current stream.
     *
     * @param telecastId    telecast id.
     * @param clearResumeDB whether to clear the saved source and position.
     */
    public void playTelecast(long telecastId, boolean clearResumeDB) {
        if (clearResumeDB) {
            saveSource("");
            savePosition(0);
        }

        playerView.addListener(playerCallbacks);
        _playTelecast(telecastId);
    }

    @Override
    public void selectMedia(long telecastId, boolean live) {
        // The live flag only sets the tracker session param to 1 or 0; the media is always played
        // as a telecast with cleared resume data.
        DorvolioTracker.setSessionParams(DorvolioTracker.getViewFrom(), live ? 1 : 0);
        playTelecast(telecastId, true);
    }

    @Override
    public void onAdBreak() {
        playerView.removeListener(playerCallbacks);
        if (remoteController != null) {
            remoteController.setPlayer(null);
        }

        continuePlaybackAfterAd = true;
    }

    @Override
    public void onAdStart() {
        playingAd = true;
        playerView.setNeedHeadsetUnpluggedHandle(false);

        if (listener != null) {
            listener.adStarted();
        }

        // Only a resumed fragment marks content to continue after the ad.
        if (isResumed()) {
            continuePlaybackAfterAd = true;
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAdBreakEnded(boolean isSkipped) {
        // After a shown ad, content starts only if the fragment is resumed, content was pending
        // and the ad was not skipped. When no ad played, content starts for live streams with a
        // timeshifter or when no position was saved.
        if (playingAd) {
            playingAd = false;
            MiddleRollVideo.setAdPlayingState(false);
            MiddleRollBanner.setAdPlayingState(false);
            playerView.setNeedHeadsetUnpluggedHandle(true);
            if (listener != null) {
                listener.adStopped();
            }

            if (isResumed() && continuePlaybackAfterAd) {
                continuePlaybackAfterAd = false;
                if (!isSkipped) {
                    _playContent();
                }
            }
        } else if ((timeshifter != null && onAirOrTimeshift) || getSavedPositiion() <= 0) {
            _playContent();
        }
        // Re-attached on every break end, whichever branch ran.
        playerView.addListener(playerCallbacks);
    }

    @Override
    public void onAdCompanion(View companionView) {
    }

    protected void onFeedbackIntent(FeedbackBuilder feedbackBuilder) {
        feedbackBuilder.setPlaybackMode(getPlaybackMode());
        feedbackBuilder.setContractorId(contractorId);
        feedbackBuilder.setChanelId(getChannelId());
        feedbackBuilder.setChannelTitle(currentChannelTitle);
        feedbackBuilder.setTelecastId(currentTelecastId);
    }

    /**
     * With a timeshifter in live mode, time is a position in ms from the telecast start, converted
     * to seconds behind now. If the telecast started 1,800,000 ms ago and time is 1,200,000, the
     * offset is 600 s. When live at offset 0, an offset of 10 snaps to live, 12 snaps up to the
     * minimum, and anything over 86400 returns to live.
     */
    @Override
    public void seekTo(int time) {
        // Clears the frozen position so getCurrentPosition follows the clock again after the seek.
        stoppedPosition = 0;
        if (timeshifter != null && onAirOrTimeshift) {
            if (currentTelecastDate == null) {
                return;
            }

            long offsetTime = System.currentTimeMillis() - currentTelecastDate.getTimeInMillis() - time;
            int offset = (int) (offsetTime / 1000);

            if (offset < MINIMUM_TIME_SHIFT_OFFSET) {
                int toGo = offset - timeShiftOffset;

                if (toGo <= 0 || toGo <= 10) { // seek forward or backward by up to 10 sec: back to live
                    offset = 0;
                } else { // larger backward seek near live
                    offset = MINIMUM_TIME_SHIFT_OFFSET;
                }
            }

            if (offset > 86400) {
                offset = 0;
            }

            if (timeShiftOffset == offset) {
                return;
            }
            timeShiftOffset = offset;

            if (timeShiftOffset == 0) {
                goToAir();
            } else {
                if (timeshifter != null) {
                    // A seek to position 0 means start over from the telecast beginning, which the
                    // timeshifter handles itself.
                    boolean doStartOver = time == 0;
                    if (doStartOver) {
                        DorvolioTracker.startoverUsed(currentTelecastId);
                        timeshifter.startOver();
                    } else {
                        timeshifter.seekTo(offset);
                    }
                }
            }
        } else {
            // Archive playback and live streams without a timeshifter seek the player directly.
            playerView.seekTo(time);
        }
    }

    @Override
    public void play() {
        MediaPlayer.PlayerState state = playerView.getState();

        if (state == MediaPlayer.PlayerState.PAUSED) {
            // Paused in live mode, getCurrentPosition still returns the position frozen by pause,
            // so seekTo asks the timeshifter for that point before the player resumes.
            if (timeshifter != null && onAirOrTimeshift) {
                seekTo(getCurrentPosition());
            }
            playerView.resume();
        } else if (state != MediaPlayer.PlayerState.PLAYING) {
            if (onAirOrTimeshift && currentChannelId != 0) {
                // A live channel resumes from the source that onStop saved, as a record does.
                _playChannel(currentChannelId);
            } else if (!onAirOrTimeshift && currentTelecastId > 0) {
                // A record resumes from the source and position that onStop saved.
                _playTelecast(currentTelecastId);
            }
        }
    }

    @Override
    public void pause() {
        playerView.pause();
        // Freezes the live position during pause so getCurrentPosition stops following the clock.
        if (timeshifter != null && onAirOrTimeshift) {
            stoppedPosition = getCurrentPosition();
        }
    }

    public final void stop() {
        progressBar.setVisibility(View.GONE);
        // The flag is cleared before onAdBreakEnded runs, so its resume branch is not taken and
        // content does not start inside stop.
        if (continuePlaybackAfterAd) {  // stopped while an ad break is in progress
            continuePlaybackAfterAd = false;
            adController.stop();
            onAdBreakEnded(false);
            playerController.setAlwaysShow(true);
            showPlayerControlIfMaximize();
        }
        playerView.stop();
        if (playerController != null) {
            playerController.reset();
        }

        if (remoteController != null) {
            remoteController.setPlayer(null);
        }

        if (timeshifter != null) {
            timeshifter.cancelRequests();
        }
    }

    protected void showPlayerControlIfMaximize() {
        // To be override
    }

    public void resetPositionIfNeeded() {
        // Only a live, unshifted session drops its frozen position.
        if (getPlaybackMode() == PlaybackMode.ON_AIR && stoppedPosition > 0) {
            stoppedPosition = 0;
        }
    }

    @Override
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    @Override
    public long getDateTime() {
        return playerView.getDateTime();
    }

    /**
     * Milliseconds from the telecast start to now, minus the start-over correction; -1 outside
     * live mode or before the telecast's times are known.
     */
    @Override
    public int getLivePosition() {
        if (onAirOrTimeshift && currentTelecastDate != null) {
            return (int) (System.currentTimeMillis() - currentTelecastDate.getTimeInMillis() - startOverCorrection);
        }

        return -1;
    }

    PlaybackMode getPlaybackMode() {
        if (onAirOrTimeshift) {
            if (timeShiftOffset == 0) {
                return PlaybackMode.ON_AIR;
            }
            return PlaybackMode.TIMESHIFT;
        }
        return PlaybackMode.ARCHIVE;
    }

    /**
     * In live mode the position is derived from the clock: with the telecast started 30 min ago,
     * an offset of 300 s and no correction, it is 1,800,000 − 300,000 = 1,500,000 ms. A frozen
     * stoppedPosition takes precedence; in archive mode the player reports it.
     */
    @Override
    public int getCurrentPosition() {
        int position;

        if (onAirOrTimeshift) {
            if (stoppedPosition > 0) {
                position = stoppedPosition;
            } else if (currentTelecastDate != null) {
                position = (int) (System.currentTimeMillis() - currentTelecastDate.getTimeInMillis() - timeShiftOffset * 1000 - startOverCorrection);
            } else {
                position = 0;
            }
        } else {
            position = playerView.getCurrentPosition();
        }

        return position;
    }

    /**
     * Same as getCurrentPosition except that archive mode uses the player's real position and the
     * result is clamped to 0 or more.
     */
    public int getCurrentPositionReal() {
        int position;

        if (onAirOrTimeshift) {
            if (stoppedPosition > 0) {
                position = stoppedPosition;
            } else if (currentTelecastDate != null) {
                position = (int) (System.currentTimeMillis() - currentTelecastDate.getTimeInMillis() - timeShiftOffset * 1000 - startOverCorrection);
            } else {
                position = 0;
            }
        } else {
            position = playerView.getCurrentPositionReal();
        }

        position = position < 0 ? 0 : position;

        return position;
    }

    @Override
    public int getDuration() {
        // Live duration is the telecast length: start 20:00 and end 21:00 give 3,600,000 ms; 0
        // until both times are known.
        if (onAirOrTimeshift) {
            if (currentTelecastDate != null && currentTelecastEnd != null) {
                return (int) (currentTelecastEnd.getTimeInMillis() - currentTelecastDate.getTimeInMillis());
            } else {
                return 0;
            }
        }
        return playerView.getDuration();
    }

    @Override
    public boolean isSeekable() {
        // Live playback is seekable only with a timeshifter, and every mode needs a positive
        // duration.
        return !(onAirOrTimeshift && timeshifter == null) && getDuration() > 0;
    }

    @Override
    public MediaPlayer.PlayerState getState() {
        return playerView.getState();
    }

    @Override
    public long getBufferPosition() {
        return playerView.getBufferPosition();
    }

    public boolean setFitMode(FitMode mode) {
        // Returns false when the mode is unchanged; a change is stored for the current channel.
        if (playerView.getFitMode() == mode) {
            return false;
        }
        playerView.setFitMode(mode);
        _saveFitMode();

        return true;
    }

    public FitMode getFitMode() {
        return playerView.getFitMode();
    }

    public String getCurrentSource() {
        Uri uri = playerView.getCurrentSource();
        // Returns "" when the player has no source.
        return uri != null ? uri.toString() : "";
    }

    public void zoomOut() {
        // Zoom steps apply and persist only in FIT_TO_USER mode.
        if (playerView.getFitMode() == FitMode.FIT_TO_USER) {
            playerView.zoomOut();
            _saveFitMode();
        }
    }

    public void zoomIn() {
        if (playerView.getFitMode() == FitMode.FIT_TO_USER) {
            playerView.zoomIn();
            _saveFitMode();
        }
    }

    /**
     * Callbacks to the hosting screen, all invoked on the main thread from this fragment's player,
     * view model and ad events.
     */
    public interface SimplePlayerFragmentListener {
        void adStarted();

        void adStopped();

        void onChannelInfoLoaded(long channelId, String channelTitle, boolean isFavourite, int number, boolean isDenied);

        void onTelecastInfoLoaded(String title, String description);

        void channelChanged(long channelId);

        void telecastChanged(long telecastId);

        void contractorChanged(long contractorId);

        void playing(boolean isPlaying);

        void minimize();

        void hasSchedule(boolean hasSchedule);

        void videoSizeChanged(int width, int height);
    }

    public final boolean isPornoChannelPlayed() {
        return isPorno;
    }

    public final boolean isIntersectionChannelPlayed() {
        return isIntersections;
    }

    public final long getCurrentTelecastId() {
        return currentTelecastId;
    }

    public final long getChannelId() {
        return currentChannelId;
    }

    public final Calendar getCurrentTelecastDate() {
        // A clone is returned so callers cannot shift the telecast start used for positions.
        return currentTelecastDate != null ? (Calendar) currentTelecastDate.clone() : null;
    }

    public void setRemoteController(PlayerRemoteController remoteController) {
        this.remoteController = remoteController;
    }

    /**
     * Hands the controller this fragment and the current telecast; the channel id is passed only
     * on TV.
     */
    public void setMediaController(PlayerController playerController) {
        this.playerController = playerController;

        if (this.playerController != null) {
            playerController.setMediaPlayer(this);
            playerController.setTelecast(currentTelecastId);

            if (Utils.isTV()) {
                playerController.setChannel(currentChannelId);
            }
        }
    }

    /**
     * Switches to archive mode. Clearing the flag before setting the id keeps _setTelecastId from
     * recording a live telecast change. A new telecast also clears the channel id, which
     * setTelecastInfo fills from the telecast.
     */
    protected void setTelecast(long telecastId) {
        _setContractorId(0);
        onAirOrTimeshift = false;
        if (telecastId != currentTelecastId) {
            currentChannelId = 0;
        }
        _setTelecastId(telecastId);
    }

    private void _playChannel(long channelId) {
        // Live streams allow mid-roll banners but not mid-roll videos.
        adController.setAdsEnabled(true);
        adController.setMiddrollBannerEnabled(true);
        adController.setMiddrollVideoEnabled(false);

        // A request for the live channel already playing is a no-op.
        if (onAirOrTimeshift && channelId == currentChannelId && playerView.isPlaying()) {
            return;
        }

        _setContractorId(0);
        timeMeasure = null;
        progressBar.setVisibility(View.VISIBLE);

        // Switching from archive or to another channel resets offsets and the telecast, then sets
        // the new channel.
        if (!onAirOrTimeshift || channelId != currentChannelId) {
            stoppedPosition = 0;
            stop();

            // Zeroing the id makes _setChannelId treat the channel as new even when it equals the
            // archive telecast's channel or a shifted one, so its info and locations load again.
            if (!onAirOrTimeshift || timeShiftOffset > 0) {
                currentChannelId = 0;
            }
            onAirOrTimeshift = true;
            timeShiftOffset = 0;
            startOverCorrection = 0;
            waitingTelecastInfoWithoutLocations = false;
            _setTelecastId(-1);
            _setChannelId(channelId);
        }

        // An empty saved source starts fresh with a pre-roll and location selection; a saved one
        // resumes directly.
        String source = getSavedSource();
        if (source == "") {
            if (castSession == null) {
                playerController.setAlwaysShow(false);
                playerController.hide();
                // The pre-roll is reset only when no ad was playing at the last stop; otherwise
                // the flag is consumed.
                if (!getArguments().getBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, false)) {
                    String adPlaceId = AdPlaces.getPreRollPlaceId(context, true);
                    adController.resetPreRoll(adPlaceId);
                }else{
                    getArguments().putBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, false);
                }
            }

            // Plays when locations are missing, which triggers their load, or when the first one
            // is not denied; a denied first location goes to the denied hook.
            if (channelLocations == null || channelLocations.size() <= 0 ||
                    channelLocations.get(0).access != MediaLocation.Access.denied) {
                playerView.setPlayerType(-1);
                _playCurrentChannel();
            } else {
                _setContractorId(channelLocations.get(0).contractorId);
                loadDeniedLocation(currentChannelId, contractorId);
            }
        } else {
            playerView.setPlayerType(-1);

            // The saved position is kept in stoppedPosition, and the saved data is cleared so it
            // is used only once.
            int saved_position = getSavedPositiion();
            if (saved_position > 0) {
                stoppedPosition = saved_position;
            }
            playerView.play(source);
            saveSource("");
            savePosition(0);
            getArguments().putBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, false);
        }
    }

    /**
     * Keys into the arguments bundle; see saveSource and getSavedSource.
     */
    private final static String PLAYER_CURENT_SOURCE_KEY = "player_curent_source_key";
    private final static String PLAYER_CURENT_POSITION_KEY = "player_curent_position_key";
    private final static String PLAYER_AD_PLAYING_ON_STOP_KEY = "player_ad_playing_on_stop_key";

    private void saveSource(String newSource) {
        getArguments().putString(PLAYER_CURENT_SOURCE_KEY,newSource);
    }

    private void savePosition(int newPosition) {
        getArguments().putInt(PLAYER_CURENT_POSITION_KEY,newPosition);
    }

    private String getSavedSource() {
        // Defaults to "" and, for the position below, 0, so missing keys mean nothing to resume.
        return getArguments().getString(PLAYER_CURENT_SOURCE_KEY, "");
    }

    private int getSavedPositiion() {
        return getArguments().getInt(PLAYER_CURENT_POSITION_KEY, 0);
    }

    private void _playCurrentChannel() {
        if (getActivity() == null) {
            return;
        }

        // Without locations, or while not resumed, this only requests them; setChannelLocations
        // calls back here once they arrive.
        if (channelLocations == null || !isResumed()) {
            viewModel.loadChannelLocations(currentChannelId);
            return;
        } else {
            // An index past the list end, reached after fallbacks, plays nothing.
            if (channelLocationsCurrentItem > channelLocations.size() - 1) {
                return;
            }
        }
        onAirOrTimeshift = true;

        // The previous timeshifter is cancelled and dropped; a new one exists only if this
        // location or a matching one supports timeshift.
        if (timeshifter != null) {
            timeshifter.cancelRequests();
            timeshifter = null;
        }
        timeShiftOffset = 0;
        startOverCorrection = 0;

        MediaLocation location = channelLocations.get(channelLocationsCurrentItem);
        _setContractorId(location.contractorId);
        long territoryId = location.territoryId;
        MediaLocation timeshiftLocation = timeshiftLocation(location, channelLocations);

        if (timeshiftLocation != null) {
            timeshifter = new StreamTimeshifter(timeshiftLocation, this);
        }

        String source = location.location;
        DorvolioTracker.createTrackingSession(1, location.contractorId, location.sourceUri, source, location.channelId != 0 ? null : location.title);

        if (location.type == MediaLocation.Type.mcastudp) {
            UDPProxySettings proxySettings = new UDPProxySettings(getActivity());
            if (proxySettings.isEnabled()) {
                Uri uri = Uri.parse(source);
                source = String.format(Locale.getDefault(), proxySettings.getAddress().startsWith("http://") ? "%s:%d/udp/%s:%d" : "http://%s:%d/udp/%s:%d",
                        proxySettings.getAddress(), proxySettings.getPort(), uri.getHost(), uri.getPort());
            }
        }

        adController.setMetaTags(location.adTags);

        setSource(source, location.getAspectRatio(), location.cropX, location.cropY);
        playSource();
        // Playback restarts at live, so any pending timeshift refresh is obsolete.
        mHandler.removeMessages(1);
    }

    private void _playCurrentTelecast() {
        if (getActivity() == null) {
            return;
        }

        // Loads locations only for an archived telecast; setTelecastLocations continues the play
        // request.
        if (!onAirOrTimeshift && currentTelecastId != -1) {
            viewModel.loadTelecastLocations(currentTelecastId);
        }
        mHandler.removeMessages(1);
    }

    private void _playTelecast(long telecastId) {
        adController.setAdsEnabled(true);
        adController.setMiddrollBannerEnabled(true);
        adController.setMiddrollVideoEnabled(true);
        // When the ad controller kept a player position, it restores it and the rest of the
        // request is skipped.
        if (adController.currentPlayerPositionIsSaved()) {
            adController.restoreSavedPlayerPosition();
        } else if (onAirOrTimeshift || !isPlaying() || telecastId != currentTelecastId) {
            stoppedPosition = 0;
            stop();
            waitingTelecastInfoWithoutLocations = false;
            setTelecast(telecastId);
            playerView.setPlayerType(-1);
            progressBar.setVisibility(View.VISIBLE);

            String source = getSavedSource();
            int position = getSavedPositiion();

            // A saved source plays at its saved position without a pre-roll; locations are still
            // requested below.
            if (source != "" && position >= 0) {
                playerView.play(source, position);
                getArguments().putBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, false);
            } else if (castSession == null) {
                playerController.setAlwaysShow(false);
                playerController.hide();
                if (!getArguments().getBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, false)) {
                    String adPlaceId = AdPlaces.getPreRollPlaceId(context, false);
                    adController.resetPreRoll(adPlaceId);
                }else{
                    getArguments().putBoolean(PLAYER_AD_PLAYING_ON_STOP_KEY, false);
                }
            }

            _playCurrentTelecast();
        }
    }

    public void setVolume(float volume) {
        playerView.setVolume(volume);
    }

    /**
     * Chooses the location used for timeshift: the playable location itself, or else the first
     * timeshift-capable location in list order with the same territory or the same non-null
     * timezone offset; null when none matches.
     */
    private static MediaLocation timeshiftLocation(MediaLocation playable, List<MediaLocation> locations) {
        if (playable.hasTimeshift) {
            return playable;
        }

        for (MediaLocation location : locations) {
            if (location.hasTimeshift) {
                // same territory
                if (location.territoryId == playable.territoryId) {
                    return location;
                }

                if (location.timezoneOffset != null && location.timezoneOffset.equals(playable.timezoneOffset)) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Stops and returns to live from the first location, reusing loaded locations or starting a
     * full channel request when none are loaded.
     */
    private void goToAir() {
        stop();
        DorvolioTracker.watch(1000);
        channelLocationsCurrentItem = 0;
        DorvolioTracker.setSessionParams(DorvolioTracker.getViewFrom(), 0);

        if (channelLocations == null) {
            _playChannel(currentChannelId);
        } else {
            _playCurrentChannel();
        }
    }

    /**
     * Starts the content after a pre-roll or, when casting, right away. A measure left running,
     * for example across an ad, is continued, not restarted.
     */
    private void _playContent() {
        Logger.i(LOG_TAG, "Try play " + currentSource);
        if (timeMeasure == null) {
            timeMeasure = new TimeMeasure();
            timeMeasure.measureStart(currentSource);
        }else{
            timeMeasure.measureContinue(currentSource);
        }

        if (remoteController != null) {
            remoteController.setPlayer(this);
        }

        playerView.setAspectRatio(aspectRatio);
        playerView.setAutoCrop(cropX, cropY);
        // A new tracker per start; only unshifted live play counts as LIVE, while timeshift counts
        // as ARCHIVE.
        mediaScopeTracker = new MediaScopeTracker(getPlaybackMode() == PlaybackMode.ON_AIR
                ? MediaScopePlaybackMode.LIVE : MediaScopePlaybackMode.ARCHIVE, currentSource, playerView::currentHlsTags);
        playerView.play(currentSource);

        // Resumes at a kept position through seekTo, which routes through the timeshifter in live
        // mode.
        if (stoppedPosition > 0) {
            seekTo(stoppedPosition);
        }
    }

    /**
     * Acts only on a real change. It drops the title and locations, loads channel info only when
     * no telecast is set, applies the channel's saved fit mode and notifies the listener.
     */
    private void _setChannelId(long channelId) {
        if (currentChannelId != channelId) {
            currentChannelId = channelId;
            currentChannelTitle = null;
            channelLocations = null;

            if (currentTelecastId <= 0) {
                viewModel.loadChannel(channelId);
            }
            _loadFitMode();

            if (listener != null) {
                listener.channelChanged(channelId);
            }
        }
    }

    /**
     * Fit mode is stored per channel under the channel id, and the zoom under the id plus "_zoom".
     * A stored name that valueOf rejects falls back to the default, except "NONE", which maps to
     * FIT_TO_USER; zoom defaults to 1.
     */
    private void _loadFitMode() {
        if (currentChannelId == 0) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("SimplePlayerFragment_fitMode", Context.MODE_PRIVATE);
        FitMode fitMode = getDefaultFitMode(context);

        String savedFitMode = prefs.getString(String.valueOf(currentChannelId), null);

        if (savedFitMode != null) {
            try {
                fitMode = FitMode.valueOf(savedFitMode);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unsupported fit-mode", e);

                if ("NONE".equals(savedFitMode)) {
                    fitMode = FitMode.FIT_TO_USER;
                }
            }
        }

        float userZoom = prefs.getFloat(String.valueOf(currentChannelId) + "_zoom", 1);

        playerView.setFitMode(fitMode);
        playerView.setZoom(userZoom);
    }

    /**
     * Nothing is saved for channel 0. The zoom is written only in FIT_TO_USER mode, so an earlier
     * zoom value stays stored otherwise.
     */
    private void _saveFitMode() {
        if (currentChannelId == 0) {
            return;
        }

        SharedPreferences.Editor edit = context.getSharedPreferences("SimplePlayerFragment_fitMode", Context.MODE_PRIVATE).edit();
        FitMode fitMode = playerView.getFitMode();
        edit.putString(String.valueOf(currentChannelId), fitMode.toString());

        if (fitMode == FitMode.FIT_TO_USER) {
            float userZoom = playerView.getUserZoom();
            edit.putFloat(String.valueOf(currentChannelId) + "_zoom", userZoom);
        }

        edit.apply();
    }

    private void _setTelecastId(long telecastId) {
        if (currentTelecastId != telecastId) {
            // When live playback moves from one telecast to the next, the tracker closes the old
            // watch and starts the new telecast.
            if (currentTelecastId > 0 && telecastId > 0 &&
                    playerView.isPlaying() && onAirOrTimeshift) {
                DorvolioTracker.watch(1001);
                DorvolioTracker.setSessionParams(DorvolioTracker.getViewFrom(), 1);
                DorvolioTracker.telecastStart(telecastId, playerView.getPlayerType());
            }

            currentTelecastId = telecastId;
            // Times are cleared until setTelecastInfo delivers the new telecast's times.
            currentTelecastDate = null;
            currentTelecastEnd = null;
            viewModel.loadTelecast(telecastId, currentChannelId != 0);

            if (listener != null) {
                listener.telecastChanged(telecastId);
            }

            if (playerController != null) {
                playerController.setTelecast(telecastId);
            }
        }
    }

    private void _setContractorId(long contractorId) {
        if (this.contractorId != contractorId) {
            this.contractorId = contractorId;

            if (listener != null) {
                listener.contractorChanged(contractorId);
            }
        }
    }

    protected void playing(boolean isPlaying) {
        if (listener != null) {
            listener.playing(isPlaying);
        }
    }

    /**
     * Default view settings: no aspect ratio and 100 by 100 crop.
     */
    private void setSource(String source) {
        setSource(source, 0, 100, 100);
    }

    private void setSource(String source, float aspectRatio, int cropX, int cropY) {
        // A new source gets fresh error fallbacks: a type-0 retry and location stepping before its
        // first PLAYING state.
        isInPlayingState = false;
        retriedWithPlayerType0 = false;
        currentSource = source;
        this.aspectRatio = aspectRatio;
        this.cropX = cropX;
        this.cropY = cropY;
    }

    /**
     * Schedules the next telecast check at the current telecast's end in shifted time. With the
     * end at 11:00, now at 10:50 and offset 0, it waits 600 s plus 1–5 s of jitter with message 0.
     * With offset 300, shifted now is 10:45, so message 1 fires after 15 min without jitter. With
     * no end known, or a negative result, it waits 60 s.
     */
    private void waitForTelecastChange() {
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        long time = 1000 * 60;

        if (currentTelecastEnd != null) {
            long now = System.currentTimeMillis() - timeShiftOffset * 1000;
            time = currentTelecastEnd.getTimeInMillis() - now;
        }

        Message message;

        if (timeShiftOffset == 0) {
            time += (1 + new Random().nextInt(5)) * 1000;
            message = Message.obtain(mHandler, 0);
        } else {
            message = Message.obtain(mHandler, 1);
        }

        Bundle data = new Bundle();
        data.putLong("cnId", currentChannelId);
        message.setData(data);

        if (time < 0) {
            time = 60000; //default
        }

        mHandler.sendMessageDelayed(message, time);
    }

    private void setChannelInfo(Cursor cursor) {
        Log.d(LOG_TAG, "load channel info");
        if (cursor.getCount() > 0) {
            // Channel results arrive wrapped; the inner ChannelCursor gives typed access to the
            // first row.
            cursor = ((CursorWrapper) cursor).getWrappedCursor();
            ChannelCursor channelCursor = (ChannelCursor) cursor;
            channelCursor.moveToFirst();

            long channelId = channelCursor.getChannelId();
            boolean isFavourite = channelCursor.getFavourite() == 1;
            currentChannelTitle = channelCursor.getTitle();
            this.isPorno = channelCursor.getIsPorno() == 1;
            this.hasSchedule = channelCursor.getHasSchedule();
            this.isIntersections = channelCursor.getIsIntersections() == 1;
            boolean isDenied = channelCursor.getIsDenied();
            int channelNumber = channelCursor.getNumber();

            channelInfoLoaded(channelId, currentChannelTitle, isFavourite, channelNumber, isDenied, isIntersections);
            _setChannelId(channelId);

            listener.hasSchedule(hasSchedule == 1);
            // Only unshifted live playback adopts the channel's current telecast.
            if (hasSchedule == 1 && getPlaybackMode() == PlaybackMode.ON_AIR) {
                long telecastId = channelCursor.getCurrentTelecastId();

                // An unchanged id makes _setTelecastId do nothing, so the timer is rescheduled
                // here; a new id is scheduled from setTelecastInfo.
                if (telecastId == currentTelecastId) {
                    waitForTelecastChange();
                }

                _setTelecastId(telecastId);
            }
        }
    }

    private void setTelecastInfo(Cursor cursor) {
        Log.i(LOG_TAG, "load telecast info");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The telecast is parsed from the JSON in the "data" column; the channel title comes
            // from the "channel" column.
            Telecast telecast = Telecast.fromJson(cursor.getString(
                    cursor.getColumnIndex("data")));

            playerController.automaticTransition = telecast.isHighlight();

            // Highlight telecasts disable ads and let the controller move on automatically.
            if (telecast.isHighlight()) {
                adController.setAdsEnabled(false);
            }

            long channelId = telecast.channel.channelId;
            _setChannelId(channelId);
            currentChannelTitle = cursor.getString(
                    cursor.getColumnIndex("channel"));

            // Only the current telecast sets the times; the end is the start plus the duration in
            // seconds, so 20:00 plus 3600 gives 21:00.
            if (telecast.id == currentTelecastId) {
                currentTelecastDate = telecast.date.toCalendar();
                long endTime = currentTelecastDate.getTimeInMillis() + telecast.duration * 1000L;
                currentTelecastEnd = Utils.getCalendar(new Date(endTime));
            }

            adController.setMetaTags(telecast.adTags);

            telecastInfoLoaded(telecast);

            if (waitingTelecastInfoWithoutLocations) {
                waitingTelecastInfoWithoutLocations = false;
                Calendar now = Calendar.getInstance();
                // A pending request from setTelecastLocations plays the channel live if now falls
                // inside the telecast, and shows the availability dialog otherwise.
                if (now.after(currentTelecastDate) && now.before(currentTelecastEnd)) {
                    _playChannel(currentChannelId);
                } else {
                    loadTelecastWithoutLocation(currentChannelId, contractorId);
                }
            }

            // Only live playback of this channel schedules the next telecast change.
            if (currentChannelId == channelId && onAirOrTimeshift) {
                waitForTelecastChange();
            }
        }
    }

    /**
     * Shows a non-cancelable notice that the telecast cannot play, but only while the player view
     * is attached to a window. Channel id 0 or less gives no_locations; otherwise
     * video_available_from, or video_available_after for a future telecast. The dialog is also
     * registered under "content_error" so a remote dismissal closes it.
     */
    protected void loadTelecastWithoutLocation(long channelId, long contractorId) {
        if (playerView.getWindowToken() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        playerController.show();

        int message = R.string.no_locations;

        if (channelId > 0) {
            message = R.string.video_available_from;
            Calendar today = Calendar.getInstance();
            if (currentTelecastDate != null && today.before(currentTelecastDate)) {
                message = R.string.video_available_after;
            }
        }

        String messageString = getString(message);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(messageString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DialogsRemoteController.sharedInstance().onDialogDismiss(getActivity(), "content_error");
                    }
                })
                .setCancelable(false)
                .show();

        DialogsRemoteController.sharedInstance().registerDialog(getActivity(), "content_error", "", messageString,
                Arrays.asList(getString(R.string.ok)), new DialogsRemoteController.DismissListener() {
                    @Override
                    public void onDismissed(int position) {
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Same pattern as loadTelecastWithoutLocation under "player_error": the generic error text
     * plus PlaybackErrors' detail for the codes.
     */
    private void showErrorDialog(int extra, int what) {
        if (playerView.getWindowToken() == null) {
            return;
        }

        String errorMessage = PlaybackErrors.errorMessage(getContext(), extra, what);
        String messageString = getString(android.R.string.VideoView_error_text_unknown) + errorMessage;
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(messageString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DialogsRemoteController.sharedInstance().onDialogDismiss(getActivity(), "player_error");
                    }
                })
                .setCancelable(false)
                .show();

        DialogsRemoteController.sharedInstance().registerDialog(getActivity(), "player_error", "", messageString,
                Arrays.asList(getString(R.string.ok)), new DialogsRemoteController.DismissListener() {
                    @Override
                    public void onDismissed(int position) {
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Decides how to play an archive request. Times unknown with no rows waits for telecast info;
     * times unknown with rows plays the first row. Now inside the telecast plays live; after the
     * end with rows plays the first row; any other case shows the availability dialog. The cursor
     * is closed on every path.
     */
    private void setTelecastLocations(Cursor cursor) {
        Log.d(LOG_TAG, "load telecast location");
        int colLocation = cursor.getColumnIndex("location");
        int colContractorId = cursor.getColumnIndex("contractor_id");
        int colStatus = cursor.getColumnIndex("status");
        int colNoAdsPartner = cursor.getColumnIndex("no_ads_partner");

        boolean playCurrentChannel = false;
        boolean trySetArchive = false;
        boolean skipToEnd = false;
        boolean trySetAir = false;

        Calendar now = Calendar.getInstance();

        if (currentTelecastDate == null || currentTelecastEnd == null) {
            if (cursor.getCount() <= 0) {
                trySetAir = true;
            } else {
                skipToEnd = true;
            }
        } else if (now.after(currentTelecastDate) && now.before(currentTelecastEnd)) {
            playCurrentChannel = true;
        } else if (now.after(currentTelecastEnd) && cursor.getCount() > 0) {
            skipToEnd = true;
        } else {
            trySetArchive = true;
        }

        if (playCurrentChannel) {
            _playChannel(currentChannelId);
        } else if (skipToEnd) {
            cursor.moveToFirst();
            String locationUri = cursor.getString(colLocation);
            long contractorId = cursor.getLong(colContractorId);
            String statusStr = cursor.getString(colStatus);
            boolean noAdsPartner = cursor.getInt(colNoAdsPartner) == 1;

            _setContractorId(contractorId);

            // The status string must name a RipStatus constant. A purchase from a no-ads partner
            // disables ads, and a denied status goes to the denied hook instead of playback.
            Rip.RipStatus status = Rip.RipStatus.valueOf(statusStr);
            if (status == Rip.RipStatus.ACCESS_PURCHASED && noAdsPartner) {
                adController.setAdsEnabled(false);
            }

            if (status == Rip.RipStatus.ACCESS_DENIED) {
                Log.d(LOG_TAG, "denied telecast");
                loadDeniedLocation(currentChannelId, contractorId);
            } else {
                timeMeasure = null;
                DorvolioTracker.createTrackingSession(0, contractorId, null, locationUri);
                adController.setMetaTags(parseAdTags(cursor));
                setSource(locationUri);
                playSource();
            }
        } else if (trySetArchive) {
            loadTelecastWithoutLocation(currentChannelId, contractorId);
        } else if (trySetAir) {
            waitingTelecastInfoWithoutLocations = true;
        }
        cursor.close();
    }

    /**
     * Reads comma-separated ids, so "12,34" yields [12, 34] and an empty string an empty list.
     */
    private List<Long> parseAdTags(Cursor cursor) {
        String adTags = cursor.getString(cursor.getColumnIndex("ad_tags"));
        if (adTags.isEmpty()) {
            return new ArrayList<>();
        }
        return Stream.of(adTags.split(",")).map(Long::valueOf).toList();
    }

    /**
     * While casting live, magnet locations are skipped by advancing the index. Content starts only
     * while resumed and visible, through the pre-roll locally, whose break end calls _playContent,
     * or directly when casting.
     */
    private void playSource() {
        if (playerView.getPlayerType() == 105) {
            if (getPlaybackMode() == PlaybackMode.ON_AIR) {
                MediaLocation location = channelLocations.get(channelLocationsCurrentItem);
                if (location.type == MediaLocation.Type.magnet) {
                    channelLocationsCurrentItem++;
                    _playCurrentChannel();
                    return;
                }
            }
        }

        if (isResumed() && isVisible()) {
            if (castSession == null) {
                adController.startPreRoll();
            } else {
                _playContent();
            }
        }
    }

    /**
     * Hides the spinner before subclasses handle the denied location.
     */
    private void loadDeniedLocation(long channelId, long contractorId) {
        progressBar.setVisibility(View.GONE);
        onLoadDeniedLocation(channelId, contractorId);
    }

    /**
     * An empty result is ignored. Otherwise the list replaces the old one and selection restarts
     * at index 0; a denied first location goes to the hook, and a playable one starts only if
     * nothing is playing, with ads off for a no-ads partner purchase.
     */
    private void setChannelLocations(List<MediaLocation> locations) {
        Log.d(LOG_TAG, "load channel location");
        if (locations.size() > 0) {
            channelLocations = locations;
            channelLocationsCurrentItem = 0;
            MediaLocation selected = channelLocations.get(0);
            if (selected.access == MediaLocation.Access.denied) {
                loadDeniedLocation(currentChannelId, channelLocations.get(0).contractorId);
            } else if (!isPlaying()) {
                if (selected.access == MediaLocation.Access.purchased && selected.noAdsPartner) {
                    adController.setAdsEnabled(false);
                }
                _playCurrentChannel();
            }
        }
    }

    /**
     * Handles the telecast found for a shifted moment: a different id becomes current and loads
     * its info, which schedules the next check, while the same id only reschedules the check.
     */
    private void setCurrentTelecast(Cursor cursor) {
        Log.d(LOG_TAG, "load telecast info by time");
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }

        cursor.moveToFirst();
        Telecast telecast = Telecast.fromJson(cursor.getString(cursor.getColumnIndex("data")));
        if (telecast.id != currentTelecastId) {
            adController.setMetaTags(telecast.adTags);
            _setTelecastId(telecast.id);
        } else {
            waitForTelecastChange();
        }
    }
}
