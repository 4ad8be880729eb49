/*
 * Adds the mobile touch UI on top of the base player fragment. It inflates the player layout and
 * wires up the TouchPlayerController and the next-program card. It also manages the favourite and
 * share menu items, the snapshot and lock overlays, the Cast connection banner, and the
 * bottom-sheet dialogs for quality, audio and subtitle tracks. Base-class callbacks (channel and
 * telecast info, denied location, ad events, playing) drive what is shown. They do this through
 * the shared flags minimized, mustHideControls, allowShare and allowMakeFavorite, which
 * updateTopPanelButtons turns into menu visibility. onViewCreated must run before the other
 * callbacks because they dereference the views it looks up, and the Cast listener is only
 * registered between onResume and onPause.
 */
package ru.cn.tv.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastImage;
import ru.cn.domain.FeedbackBuilder;
import ru.cn.domain.statistics.AnalyticsManager;
import ru.cn.tv.FavouriteWorker;
import ru.cn.tv.FullScreenActivity;
import ru.cn.tv.mobile.playeroptions.BottomSheetMenuDialog;
import ru.cn.tv.player.controller.PlayerController;
import ru.cn.tv.player.controller.TouchNextProgramView;
import ru.cn.tv.player.controller.TouchPlayerController;
import ru.cn.tv.player.controller.ViewCompanion;
import ru.cn.utils.ShareUtils;
import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.base.FitMode;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.base.TrackInfo;
import ru.dorvolio.player.chromecast.SafeCastContext;
import ru.onlain.tv.mobile.moe.R;

public class SimplePlayerFragmentEx extends SimplePlayerFragment {

    /**
     * Receives the index picked in a selectable dialog. That index refers to the dialog's list,
     * which may start with an extra entry that is not a real track.
     */
    interface ITrackSelectorListener {
        void trackSelected(int i);
    }

    /**
     * Created along with the fragment, unlike shareMenuItem, so its icon, visibility and click
     * listener can be set from callbacks. onCreateOptionsMenu attaches the real MenuItem.
     */
    private DeferredMenuItem favouriteMenuItem = new DeferredMenuItem();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateTopPanelButtons checks it
     * before use.
     */
    private MenuItem shareMenuItem;
    private TouchNextProgramView nextProgramView;
    private TouchPlayerController playerController;
    private View snapshotView;
    private ImageView snapshotImageView;
    private TextView snapshotTextView;
    private ImageButton playButton;
    private ShareActionProvider shareActionProvider;

    private View castConnectionWrapper;
    private TextView castConnectionText;
    private View castConnectionProgress;
    private CastContext castContext;

    /**
     * Set by setupShareProvider once a share intent exists for the current telecast, and cleared
     * on every channel or telecast change.
     */
    private boolean allowShare;
    /**
     * Set only by channelInfoLoaded when a favourite click handler has been installed; cleared
     * together with allowShare.
     */
    private boolean allowMakeFavorite;

    /**
     * Location of the current telecast's MAIN-profile image. A null value makes
     * updateSnapshotImage fall back to the placeholder drawable.
     */
    private String snapshotUrl;

    /**
     * Toggled by onMinimize and onMaximize. While true, the next-program card and both top menu
     * items stay hidden, and the controller is hidden when playback stops.
     */
    private boolean minimized;
    /**
     * While true, the controller is hidden and takes no touches; showController and
     * showPlayerControlIfMaximize both refuse to show it.
     */
    private boolean mustHideControls = false;

    /**
     * Flips between FIT_TO_HEIGHT and FIT_TO_WIDTH. Any other current mode falls into the default
     * branch and becomes FIT_TO_HEIGHT.
     */
    private View.OnClickListener fitModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (playerView.getFitMode()) {
                case FIT_TO_HEIGHT:
                    setFitMode(FitMode.FIT_TO_WIDTH);
                    break;

                case FIT_TO_WIDTH:
                    setFitMode(FitMode.FIT_TO_HEIGHT);
                    break;

                default:
                    setFitMode(FitMode.FIT_TO_HEIGHT);
            }
            // Reads the mode back from playerView rather than using the branch's choice, so the
            // controller's button always matches what the view actually applied.
            playerController.setFitMode(playerView.getFitMode());
        }
    };

    /**
     * Casts the host activity, so this fragment must be hosted by a FullScreenActivity or the
     * click throws ClassCastException.
     */
    private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((FullScreenActivity) getActivity()).toggleFullScreen();
        }
    };

    /**
     * Turns Cast session events into banner and controller updates. Resume-failed, start-failed,
     * resuming and suspended events are deliberately ignored.
     */
    private final SessionManagerListener<CastSession> castListener = new SessionManagerListener<CastSession>() {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            setCastSession(null);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            setCastSession(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // The session was already handed to setCastSession in onSessionStarting, so only the
            // banner text is updated here.
            String deviceName = session.getCastDevice().getFriendlyName();
            onCastConnectionSuccess(deviceName);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionStarting(CastSession session) {
            // The session is set before the start completes, so playback can switch targets while
            // the progress banner is visible.
            setCastSession(session);
            onCastConnectionInProgress();
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // The banner is cleared when the session starts ending; onSessionEnded later drops the
            // session itself.
            onCastDisconnect();
        }

        @Override
        public void onSessionResuming(CastSession session, String s) {

        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.layout_7f0c00c8, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The base class runs first; the rest of this method only looks up this layout's views and
        // attaches listeners to them.
        super.onViewCreated(v, savedInstanceState);

        nextProgramView = (TouchNextProgramView) v.findViewById(R.id.id_7f0901dc);
        nextProgramView.setListener(new TouchNextProgramView.EventListener() {
            @Override
            public void onClose() {
                // Restores touches that the completion behaviour disabled while the card was
                // showing.
                playerController.setTouchesEnabled(true);
            }

            @Override
            public void onSelectMedia(long channelId, boolean showChannelInfo) {
                selectMedia(channelId, showChannelInfo);
            }
        });

        playerController = (TouchPlayerController) v.findViewById(R.id.id_7f0901dd);

        // Full screen button listener.
        playerController.setOnFullScreenButtonListener(fullscreenClickListener);

        playerController.setFitModeClickListener(fitModeClickListener);

        // When a telecast ends and a next one is known, the controller is swapped for the
        // next-program card, but only if the player is not minimized. Touches are turned off so
        // taps go to the card.
        playerController.setCompletionBehaviour(new PlayerController.CompletionBehaviour() {
            @Override
            public void onCompleted(Telecast next) {
                if (next == null) return;

                if (!minimized) {
                    playerController.hide();
                    nextProgramView.show(next);
                    playerController.setTouchesEnabled(false);
                    AnalyticsManager.recommend_next("show");
                }
            }
        });

        // The listener may be null; analytics are logged either way.
        playerController.minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.minimize();
                }
                AnalyticsManager.player_minimize();
            }
        });

        // The options sheet is built fresh on every click, so it reflects the tracks available at
        // that moment.
        playerController.setMoreMenuClickListener(view -> showMoreDialog());

        // Set only after all controller listeners are attached.
        setMediaController(playerController);

        castConnectionWrapper = v.findViewById(R.id.id_7f09006b);
        castConnectionText = (TextView) v.findViewById(R.id.id_7f090070);
        castConnectionProgress = v.findViewById(R.id.id_7f09006a);

        playButton = (ImageButton) v.findViewById(R.id.id_7f0901d9);
        snapshotView = v.findViewById(R.id.id_7f090252);
        snapshotImageView = (ImageView) v.findViewById(R.id.id_7f09011e);
        snapshotTextView = (TextView) v.findViewById(R.id.id_7f090253);

        // Goes through showController, so the first display still respects mustHideControls and
        // playingAd.
        showController();

        // custom menu items from activity
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The result may be null, which onResume and onPause check before touching the session
        // manager.
        castContext = SafeCastContext.getSharedContext(getActivity());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item must already be in the menu from the host's inflation. It starts hidden;
        // only updateTopPanelButtons reveals it.
        shareMenuItem = menu.findItem(R.id.id_7f090150);
        shareMenuItem.setVisible(false);
        shareActionProvider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(shareMenuItem);
        int id = 1;

        // Added with id 1 in group Menu.FIRST and shown as a permanent action. It stays invisible
        // until channelInfoLoaded allows it.
        MenuItem favItem = menu.add(Menu.FIRST, id, 0, null);
        favouriteMenuItem.setMenuItem(favItem);
        favouriteMenuItem.getShowAsAction().set(MenuItem.SHOW_AS_ACTION_ALWAYS);
        favouriteMenuItem.isVisible().set(false);
    }

    /**
     * Favourite and share belong to the previous channel, so they are reset only on a real channel
     * change. The overlays are hidden on every call, including restarts of the same channel.
     */
    @Override
    public void playChannel(long channelId, boolean forceRestart) {
        if (channelId != getChannelId()) {
            hideFavoriteAndShareMenuItems();
        }

        hideLockOverlay();
        hideSnapshot();

        super.playChannel(channelId, forceRestart);
    }

    @Override
    protected void setTelecast(long telecastId) {
        // On a new telecast, the next-program card is dismissed and the snapshot is blanked to
        // black with no text, so the old image never shows for the new telecast.
        if (telecastId != getCurrentTelecastId()) {

            if (nextProgramView.isShown()) {
                nextProgramView.setVisibility(View.GONE);
                playerController.setTouchesEnabled(true);
            }

            snapshotImageView.setImageDrawable(null);
            snapshotImageView.setBackgroundColor(Color.BLACK);
            snapshotTextView.setText("");

            hideFavoriteAndShareMenuItems();
        }

        hideLockOverlay();
        hideSnapshot();

        super.setTelecast(telecastId);
    }

    @Override
    protected FitMode getDefaultFitMode(Context context) {
        // Mobile layout starts in width-fit; the fit-mode button toggles from there.
        return FitMode.FIT_TO_WIDTH;
    }

    @Override
    protected void channelInfoLoaded(long channelId, String displayName, boolean favouriteChannel, int banCause, boolean available, boolean hasTelecastInfo) {
        super.channelInfoLoaded(channelId, displayName, favouriteChannel, banCause, available, hasTelecastInfo);

        // An unavailable channel hides the lock overlay's play button.
        if (!available) {
            hideLockOverlay();
        }

        // The favourite item is wired only when no telecast info is expected.
        if (!hasTelecastInfo) {
            // The initial icon reflects the channel's current favourite state.
            int resources = favouriteChannel ?
                    R.drawable.drawable_7f08032f : R.drawable.drawable_7f080331;

            favouriteMenuItem.getIconRes().set(resources);
            // The icon is flipped from the current favourite state, which starts from
            // favouriteChannel and is updated on each click, so a second click toggles back.
            final boolean[] isFavourite = {favouriteChannel};
            // FavouriteWorker receives the state before the flip. For example, starting
            // non-favourite: the first click passes false, logs analytics, sets the 32f icon and
            // stores true; the second click passes true, sets the 331 icon and stores false.
            favouriteMenuItem.getClickListener().set(item -> {
                new FavouriteWorker(channelId, isFavourite[0], getActivity()).toggleFavourite();
                if (isFavourite[0]) {
                    favouriteMenuItem.getIconRes().set(R.drawable.drawable_7f080331);
                } else {
                    AnalyticsManager.trackFavoriteFromPlayer(channelId);
                    favouriteMenuItem.getIconRes().set(R.drawable.drawable_7f08032f);
                }
                isFavourite[0] = !isFavourite[0];
                return true;
            });
            // Enabled only after the click listener is installed, so the item never becomes
            // visible without a handler.
            allowMakeFavorite = true;
            updateTopPanelButtons();
        }
    }

    @Override
    protected void telecastInfoLoaded(Telecast telecast) {
        super.telecastInfoLoaded(telecast);

        // The share intent is prepared first; it may return early if the menu does not exist yet.
        setupShareProvider(telecast);

        // getImage may return null, in which case snapshotUrl becomes null and the placeholder is
        // shown.
        TelecastImage backgroundImage = telecast.getImage(TelecastImage.Profile.MAIN);
        snapshotUrl = backgroundImage != null ? backgroundImage.location : null;
        updateSnapshotImage();
    }

    /**
     * Blocked content gets a visible snapshot with no text and a play button bound to these ids.
     * Pressing it opens the purchase dialog instead of playing.
     */
    protected void onLoadDeniedLocation(final long channelId, final long telecastId) {
        super.onLoadDeniedLocation(channelId, telecastId);

        playButton.setOnClickListener(view -> showPaidContentDialog(channelId, telecastId));

        mustHideControls(true);

        snapshotView.setVisibility(View.VISIBLE);
        snapshotTextView.setVisibility(View.GONE);

        playButton.setVisibility(View.VISIBLE);
    }

    protected void onCastConnectionSuccess(String friendlyName) {
        super.onCastConnectionSuccess(friendlyName);
        // Cast callbacks can arrive while the fragment is detached, when getString and the views
        // are not usable.
        if (!isAdded()) return;
        // Keeps the controller pinned visible while casting; onCastDisconnect and onResume unpin
        // it.
        playerController.setAlwaysShow(true);
        playerController.show();
        castConnectionProgress.setVisibility(View.GONE);
        // Produces the connected-label string, a space, then the device's friendly name.
        String connectedText = String.format("%1$s %2$s", getString(R.string.string_7f0f00a7), friendlyName);
        castConnectionText.setText(connectedText);
        castConnectionWrapper.setVisibility(View.VISIBLE);
    }

    protected void onCastConnectionInProgress() {
        super.onCastConnectionInProgress();
        if (!isAdded()) return;
        castConnectionProgress.setVisibility(View.VISIBLE);
        castConnectionText.setText(getResources().getString(R.string.string_7f0f00a8));
        castConnectionWrapper.setVisibility(View.VISIBLE);
    }

    protected void onCastDisconnect() {
        super.onCastDisconnect();

        // The guard comes after super so the base class still handles the disconnect when
        // detached.
        if (!isAdded()) return;

        // Only the banner is hidden; the progress indicator keeps whatever visibility it last had.
        playerController.setAlwaysShow(false);
        castConnectionWrapper.setVisibility(View.GONE);
    }

    /**
     * No super call is made. It hides the top items, unpins and hides the controller, and shows
     * the snapshot with a message instead of playing.
     */
    protected void loadTelecastWithoutLocation(long channelId, long telecastId) {
        hideFavoriteAndShareMenuItems();
        playerController.setAlwaysShow(false);
        mustHideControls(true);

        // The first string is used when the current time is before currentTelecastDate, meaning
        // the telecast is still in the future; otherwise the second is used.
        int stringId = Calendar.getInstance().before(currentTelecastDate) ? R.string.string_7f0f01e9 : R.string.string_7f0f01e8;

        snapshotTextView.setText(getString(stringId));
        snapshotTextView.setVisibility(View.VISIBLE);
        snapshotView.setVisibility(View.VISIBLE);
    }

    protected void playing(boolean value) {
        super.playing(value);

        // On start, the controller's fit-mode button is resynced; on stop while minimized, the
        // controller is hidden so it does not cover the small player.
        if (value) {
            playerController.setFitMode(playerView.getFitMode());
        } else if (minimized) {
            playerController.hide();
        }
    }

    public void fullScreen(boolean enabled) {
        playerController.setFullScreen(enabled);
    }

    void showController() {
        // Does nothing while controls must stay hidden or an ad is playing. Otherwise it also
        // dismisses the next-program card and restores touches.
        if (!mustHideControls && !playingAd) {
            playerController.show();
            if (nextProgramView.isShown()) {
                nextProgramView.setVisibility(View.GONE);
                playerController.setTouchesEnabled(true);
            }
        }
    }

    @Override
    protected void showPlayerControlIfMaximize() {
        super.showPlayerControlIfMaximize();
        // Unlike showController, this ignores playingAd and only checks mustHideControls.
        if (!mustHideControls) {
            playerController.show();
        }
    }

    public void onMaximize() {
        minimized = false;
        updateTopPanelButtons();

        // Ad controls come back only if an ad is actually on screen.
        if (adController.isPresentingAd()) {
            adController.setControlsVisibility(View.VISIBLE);
        }
    }

    public void onMinimize() {
        minimized = true;
        updateTopPanelButtons();

        // The next-program card cannot be used in the small player, so it is dropped and touches
        // are restored.
        if (nextProgramView.isShown()) {
            nextProgramView.setVisibility(View.GONE);
            playerController.setTouchesEnabled(true);
        }

        // Applied unconditionally, whether or not an ad is presenting.
        adController.setControlsVisibility(View.INVISIBLE);
    }

    public boolean canMinimize() {
        // Any state other than STOPPED, including paused or buffering, allows minimizing.
        return playerView.getState() != MediaPlayer.PlayerState.STOPPED;
    }

    private void setupShareProvider(Telecast telecast) {
        // Before the menu exists there is no provider, and allowShare stays unchanged.
        if (shareActionProvider == null) {
            return;
        }

        Intent intent = ShareUtils.shareIntent(getActivity().getApplicationContext(), telecast.title, currentChannelTitle, telecast.URL);
        shareActionProvider.setShareIntent(intent);
        allowShare = true;
        updateTopPanelButtons();
    }

    @Override
    public void onAdStart() {
        super.onAdStart();

        // Ad controls are hidden only in minimized or locked states; otherwise the ad controller
        // keeps its own visibility.
        if (minimized || mustHideControls) {
            adController.setControlsVisibility(View.INVISIBLE);
        }

        // Touches, the snapshot and the player controller are all taken away so the ad owns the
        // screen.
        playerController.setTouchesEnabled(false);
        snapshotView.setVisibility(View.GONE);

        playerController.hide();
    }

    @Override
    public void onAdBreakEnded(boolean error) {
        super.onAdBreakEnded(error);

        playerController.setTouchesEnabled(true);

        // After an errored break or while minimized, the controller stays hidden; touches are
        // restored in every case.
        if (!minimized && !error) {
            showController();
        }
    }

    public void onAdCompanion(View companion) {
        super.onAdCompanion(companion);
        // A null companion clears any earlier one from the controller.
        playerController.setCompanion(
                companion != null ? new ViewCompanion(companion) : null
        );
    }

    private void showPaidContentDialog(final long channelId, final long telecastId) {
        // Title and playback mode are captured when the dialog opens, so both analytics events
        // report the same values even if playback changes before confirming.
        final String channelTitle = currentChannelTitle;
        final String type = getPlaybackMode().toString();
        AnalyticsManager.purchase_overlay(telecastId, channelTitle, type);
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.string_7f0f0193)
                .setPositiveButton(R.string.string_7f0f0199, (dialog, which) -> {
                    // Purchase goes through the view model with both ids; the negative button just
                    // dismisses.
                    viewModel.purchase(telecastId, channelId);
                    AnalyticsManager.purchase_overlay_lk(telecastId, channelTitle, type);
                })
                .setNegativeButton(R.string.string_7f0f0191, null)
                .show();
    }

    public void hideLockOverlay() {
        // Only the play button is hidden; the snapshot behind it is handled separately by
        // hideSnapshot.
        playButton.setVisibility(View.GONE);
    }

    private void hideFavoriteAndShareMenuItems() {
        allowShare = false;
        allowMakeFavorite = false;

        if (favouriteMenuItem != null) {
            // Clearing the listener keeps a stale click from toggling the previous channel's
            // favourite state.
            favouriteMenuItem.getClickListener().set(null);
        }

        // Both flags are now false, so both items become hidden.
        updateTopPanelButtons();
    }

    private void hideSnapshot() {
        snapshotView.setVisibility(View.GONE);
    }

    private void updateSnapshotImage() {
        // Without an image location, a fixed background colour and placeholder drawable are used.
        if (snapshotUrl == null) {
            snapshotImageView.setBackgroundColor(getResources().getColor(R.color.color_7f0600d1));
            snapshotImageView.setImageResource(R.drawable.drawable_7f0801f2);
        } else {
            RequestCreator creator = Picasso.with(getActivity()).load(snapshotUrl);
            // NO_STORE for memory and network means the snapshot is not written to either cache.
            // fit() makes Picasso wait for the view's measured size before resizing.
            creator.memoryPolicy(MemoryPolicy.NO_STORE);
            creator.networkPolicy(NetworkPolicy.NO_STORE);
            creator.fit();
            creator.into(snapshotImageView);
        }
    }

    private void updateTopPanelButtons() {
        // Each item needs both conditions: not minimized and allowed for the current content.
        boolean favIsVisible = !minimized && allowMakeFavorite;
        favouriteMenuItem.isVisible().set(favIsVisible);

        boolean shareIsVisible = !minimized && allowShare;
        if (shareMenuItem != null) {
            // setVisible is called only on an actual change.
            if (shareMenuItem.isVisible() != shareIsVisible)
                shareMenuItem.setVisible(shareIsVisible);
        }
    }

    public void mustHideControls(boolean value) {
        // Repeated calls with the same value are no-ops, so the hide or restore work runs only on
        // transitions.
        if (value == mustHideControls) {
            return;
        }

        mustHideControls = value;

        if (mustHideControls) {
            // Locking hides ad controls, blocks touches and hides the controller.
            adController.setControlsVisibility(View.GONE);

            playerController.setTouchesEnabled(false);
            playerController.hide();
        } else {
            // On unlock, ad controls return only if an ad is presenting, and touches only if no ad
            // is playing.
            if (adController.isPresentingAd()) {
                adController.setControlsVisibility(View.VISIBLE);
            }

            if (!playingAd) {
                playerController.setTouchesEnabled(true);
            }

            // The controller is re-shown automatically only when pinned, such as during a Cast
            // session.
            if (playerController.alwaysShow) {
                showController();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (castContext != null) {
            SessionManager sessionManager = castContext.getSessionManager();
            // The listener is active only while resumed; onPause removes it.
            sessionManager.addSessionManagerListener(castListener,
                    CastSession.class);
            CastSession session = sessionManager.getCurrentCastSession();
            // Picks up any session that started or ended while the fragment was paused.
            setCastSession(session);
            // Session-ending events are missed while unregistered, so a banner left over from
            // before the pause is cleared here.
            if (session == null && castConnectionWrapper.getVisibility() == View.VISIBLE) {
                playerController.setAlwaysShow(false);
                castConnectionWrapper.setVisibility(View.GONE);
            }
        }

        // Refreshes the controller's own controls after any change while paused.
        playerController.updateControls();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Same null check as onResume, since castContext can be null.
        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(
                    castListener, CastSession.class);
        }
    }

    private void showMoreDialog() {
        // Options are added in the fixed order quality, audio, subtitles, each only when its
        // selector has tracks. For example, with no video tracks but audio and subtitles present,
        // optionTypes is [AUDIO_TYPE, SUBTITLE_TYPE], and index 1 opens the subtitles dialog.
        List<BottomSheetMenuDialog.OptionType> availableOptions = new ArrayList<>();

        final ITrackSelector videoTrackInfoProvider = getVideoTrackInfoProvider();
        if (videoTrackInfoProvider != null && videoTrackInfoProvider.containsTracks())
            availableOptions.add(BottomSheetMenuDialog.OptionType.QUALITY_TYPE);

        final ITrackSelector audioTrackInfoProvider = getAudioTrackInfoProvider();
        if (audioTrackInfoProvider != null && audioTrackInfoProvider.containsTracks())
            availableOptions.add(BottomSheetMenuDialog.OptionType.AUDIO_TYPE);

        final ITrackSelector subtitlesTrackProvider = getSubtitlesTrackProvider();
        if (subtitlesTrackProvider != null && subtitlesTrackProvider.containsTracks())
            availableOptions.add(BottomSheetMenuDialog.OptionType.SUBTITLE_TYPE);

        final BottomSheetMenuDialog.OptionType[] optionTypes =
                availableOptions.toArray(new BottomSheetMenuDialog.OptionType[availableOptions.size()]);

        final BottomSheetMenuDialog videoDialog = BottomSheetMenuDialog.newInstance(getContext(), optionTypes);
        // The options sheet is dismissed before the follow-up dialog opens, so both share the
        // "MoreDialog" tag without overlapping.
        videoDialog.setOnItemSelectedListener(selectedIndex -> {
            videoDialog.dismiss();
            BottomSheetMenuDialog.OptionType selectedOption = optionTypes[selectedIndex];

            switch (selectedOption) {
                case COMPLAIN_TYPE:
                    new Thread(() -> startEmailIntent()).start();
                    break;
                case QUALITY_TYPE:
                    showQualityDialog(videoTrackInfoProvider);
                    break;
                case AUDIO_TYPE:
                    showAudioDialog(audioTrackInfoProvider);
                    break;
                case SUBTITLE_TYPE:
                    showSubtitlesDialog(subtitlesTrackProvider);
                    break;
            }
            // Logged after dispatch for whichever option was picked.
            AnalyticsManager.player_option(selectedOption);
        });

        videoDialog.show(getChildFragmentManager(), "MoreDialog");
    }

    private void showQualityDialog(final ITrackSelector trackInfoProvider) {
        List<String> tracks = trackInfoProvider.getTracksName(getVideoTrackNameGenerator());
        int selected = trackInfoProvider.getCurrentTrackIndex();

        // Adaptive selectors get a leading entry, shifting real tracks by one. For example, tracks
        // [360p, 720p] with current index 1 become [auto, 360p, 720p] with index 2, and picking 2
        // calls selectItem(1).
        if (trackInfoProvider.adaptive()) {
            tracks.add(0, getContext().getString(R.string.string_7f0f018b));

            // -1 means the adaptive track is currently selected
            if (selected == -1) {
                selected = 0;
            } else {
                ++selected;
            }
        }

        showSelectableDialog(tracks, selected, index -> {

            // adaptive() is checked again when the choice is made, and the shift is undone to
            // match.
            if (trackInfoProvider.adaptive()) {
                if (index == 0) {
                    trackInfoProvider.setAdaptive();
                } else {
                    trackInfoProvider.selectItem(index - 1);
                }
            } else {
                trackInfoProvider.selectItem(index);
            }
        });
    }

    private void showAudioDialog(final ITrackSelector trackInfoProvider) {
        List<String> tracks = trackInfoProvider.getTracksName(getAudioTrackNameGenerator());
        int selected = trackInfoProvider.getCurrentTrackIndex();

        // Audio has no extra entry, so dialog indices map straight to track indices.
        showSelectableDialog(tracks, selected, trackInfoProvider::selectItem);
    }

    private void showSubtitlesDialog(final ITrackSelector trackInfoProvider) {
        List<String> tracks = trackInfoProvider.getTracksName(getSubtitlesTrackNameGenerator());
        int selected = trackInfoProvider.getCurrentTrackIndex();

        // Deactivatable selectors get a leading "off" entry, using the same index shift as the
        // quality dialog.
        if (trackInfoProvider.deactivatable()) {
            tracks.add(0, getContext().getString(R.string.string_7f0f0189));

            // -1 means subtitles are currently disabled
            if (selected == -1) {
                selected = 0;
            } else {
                ++selected;
            }
        }

        showSelectableDialog(tracks, selected, index -> {

            // Index 0 disables subtitles; other indices are shifted back by one before selectItem.
            if (trackInfoProvider.deactivatable()) {
                if (index == 0) {
                    trackInfoProvider.disable();
                } else {
                    trackInfoProvider.selectItem(index - 1);
                }
            } else {
                trackInfoProvider.selectItem(index);
            }
        });
    }

    private void showSelectableDialog(List<String> tracks, int selectedIndex,
                                      final ITrackSelectorListener listener) {

        // The sheet opens with selectedIndex marked; the same "MoreDialog" tag as the options
        // sheet is used.
        final BottomSheetMenuDialog videoDialog = BottomSheetMenuDialog.newInstance(selectedIndex, tracks);
        videoDialog.setOnItemSelectedListener(index -> {
            // The listener runs before dismissing, so selection happens even if dismissal changes
            // fragment state.
            listener.trackSelected(index);
            videoDialog.dismiss();
        });

        videoDialog.show(getChildFragmentManager(), "MoreDialog");
    }

    private ITrackSelector.TrackNameGenerator getAudioTrackNameGenerator() {
        // Each generator keeps its own counter, which increases on every call, even for null track
        // info. So the nth name is the resource string plus n, with the language appended in
        // parentheses unless it is empty or "und". For example, a second track in "en" gets the
        // resource string, " 2 (en)".
        return new ITrackSelector.TrackNameGenerator() {
            int count = 1;

            @Override
            public String getName(TrackInfo trackInfo) {
                String audioTrackName = getString(R.string.string_7f0f01f2) + " " + count;
                count++;
                if (trackInfo == null) {
                    return audioTrackName;
                } else {
                    String lang = trackInfo.language;
                    return TextUtils.isEmpty(lang) || "und".equals(lang) ? audioTrackName
                            : audioTrackName + " (" + lang + ")";
                }
            }
        };
    }

    private ITrackSelector.TrackNameGenerator getVideoTrackNameGenerator() {
        // Height plus "p"; for example, height 720 gives "720p". The track info is dereferenced
        // directly, so it must be non-null.
        return trackInfo -> trackInfo.height + "p";
    }

    private ITrackSelector.TrackNameGenerator getSubtitlesTrackNameGenerator() {
        // Uses the same counting as the audio generator, but removes every "und" from the language
        // text and adds parentheses only if something is left.
        return new ITrackSelector.TrackNameGenerator() {
            int count = 1;

            @Override
            public String getName(TrackInfo trackInfo) {
                String textTrackName = getString(R.string.string_7f0f01f2) + " " + count;
                count++;
                if (trackInfo == null) {
                    return textTrackName;
                } else {
                    String lang = trackInfo.language.replace("und", "");
                    return lang.isEmpty() ? textTrackName : textTrackName + " (" + lang + ")";
                }
            }
        };
    }

    /**
     * The host activity is set on the builder and the onFeedbackIntent hook can add details before
     * a chooser is launched. If no activity can handle it, a short toast is shown instead.
     */
    final void startEmailIntent() {
        try {
            FeedbackBuilder builder = FeedbackBuilder.create();
            builder.setContext(getActivity());
            onFeedbackIntent(builder);

            startActivity(Intent.createChooser(builder.build(), getString(R.string.string_7f0f008f)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getText(R.string.string_7f0f010b), Toast.LENGTH_SHORT).show();
        }
    }
}
