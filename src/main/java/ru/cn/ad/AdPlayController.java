/*
 * Coordinates pre-roll and mid-roll ads around a SimplePlayer, with one container view shared by a
 * pre-roll banner, a mid-roll banner and a mid-roll video. The constructor wires the mid-roll
 * objects to listeners that swap player and container visibility and relay ad breaks to the
 * caller's Listener. startPreRoll builds a fresh PreRollBanner per request and plays it once
 * loading succeeds; resetPreRoll must come first for it to run. saveCurrentPlayerPosition lets a
 * finished mid-roll video restart content where it stopped, and stop leaves the container hidden
 * and the player visible.
 */
package ru.cn.ad;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.cn.ad.natives.presenters.NativeContextualPresenter;
import ru.cn.ad.natives.presenters.NativePrerollPresenter;
import ru.cn.ad.video.RenderingSettings;
import ru.cn.api.experiments.Experiments;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.player.SimplePlayer;
import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.player.metadata.MetadataItem;

public class AdPlayController {
    private final Context context;
    private final ViewGroup adsContainer;
    private final SimplePlayer player;

    private final Listener listener;
    private final MiddleRollVideo middleRollVideo;
    private final MiddleRollBanner middleRollBanner;

    private boolean adsEnabled;
    private boolean middleRollBannerEnabled = false;
    private boolean middleRollVideoEnabled = false;
    /**
     * Set by resetPreRoll and cleared as soon as startPreRoll passes its first check, so each
     * reset allows at most one pre-roll attempt.
     */
    private boolean needsPreRoll;

    /**
     * Filled by saveCurrentPlayerPosition. A non-null source marks a saved position, and
     * restoreSavedPlayerPosition clears both values after use.
     */
    private long playerCurrentPosition = 0;
    private Uri playerCurrentSource = null;

    private String preRollPlaceId;
    private PreRollBanner preRollBanner;
    /**
     * Passed to the mid-roll objects and to each new PreRollBanner; it stays null until
     * setMetaTags is called, which replaces null with an empty list.
     */
    private List<Long> metaTags;
    /**
     * Shared by the pre-roll banner, the mid-roll video and, under the blocking experiment, the
     * mid-roll banner; its callback relays a no-ads purchase to the caller.
     */
    private NativeAdAdapter.Presenter prerollPresenter;

    public AdPlayController(Context ctx, SimplePlayer player, ViewGroup container, Listener listener) {
        context = ctx;
        this.player = player;
        adsContainer = container;
        this.listener = listener;

        prerollPresenter = new NativePrerollPresenter(ctx, container, () -> {
            if (listener != null) {
                listener.onPurchaseNoAds();
            }
        });

        String bannerPlaceId = Utils.isTV() ? "0sCyVJeb" : "PIbEnlAp";
        MiddleRollFactory middleRollFactory = new MiddleRollFactory(ctx, Utils.isTV());
        middleRollBanner = new MiddleRollBanner(adsContainer, bannerPlaceId, middleRollFactory, this);
        // The contextual presenter is attached to the mid-roll banner only on non-TV devices.
        if (!Utils.isTV()) {
            middleRollBanner.setContextPresenter(new NativeContextualPresenter(ctx, container));
        }
        middleRollBanner.setListener(new MiddleRollBanner.Listener() {
            @Override
            public void adPurchaseNoAds() {
                if (listener != null) {
                    listener.onPurchaseNoAds();
                }
            }

            @Override
            public void adStarted(boolean skippable, View ad) {
                if (skippable) {
                    listener.onAdBreak();
                    listener.onAdStart();
                    player.pause();
                    player.setVisibility(View.GONE);
                } else {
                    listener.onAdCompanion(ad);
                }
                adsContainer.setVisibility(View.VISIBLE);
                // The playing state is set through a static method on the class, not on this
                // controller's banner instance.
                MiddleRollBanner.setAdPlayingState(true);
            }

            @Override
            public void adCompleted(boolean skippable) {
                // Only the skippable case hid the player, so only it makes the player visible
                // again; passing true tells the caller that content continues.
                if (skippable) {
                    listener.onAdBreakEnded(true);
                    player.setVisibility(View.VISIBLE);
                } else {
                    listener.onAdCompanion(null);
                }
                adsContainer.setVisibility(View.GONE);

                MiddleRollBanner.setAdPlayingState(false);
            }
        });

        String videoPlaceId = Utils.isTV() ? "tuDKYRn7" : "My3LG8r4";
        MiddleRollVideoFactory middleRollVideoFactory = new MiddleRollVideoFactory(ctx, Utils.isTV());
        middleRollVideo = new MiddleRollVideo(adsContainer, videoPlaceId, middleRollVideoFactory, this);
        middleRollVideo.setContextPresenter(prerollPresenter);
        RenderingSettings renderingSettings = new RenderingSettings();
        renderingSettings.player = player;
        renderingSettings.container = adsContainer;
        middleRollVideo.setRenderingSettings(renderingSettings);
        middleRollVideo.setListener(new MiddleRollVideo.Listener() {
            @Override
            public void adPurchaseNoAds() {
                listener.onPurchaseNoAds();
            }

            @Override
            public void adStarted(View ad) {
                listener.onAdBreak();
                listener.onAdStart();
                adsContainer.setVisibility(View.VISIBLE);
                MiddleRollVideo.setAdPlayingState(true);
            }

            @Override
            public void adCompleted() {
                // The flag is cleared by the first completion, so any later completion does
                // nothing and the saved position is restored at most once per ad.
                if (MiddleRollVideo.getAdPlayingState()) {
                    player.setVisibility(View.VISIBLE);
                    adsContainer.setVisibility(View.GONE);
                    // Replays the source saved by saveCurrentPlayerPosition from its saved
                    // position; if nothing was saved, nothing is played.
                    restoreSavedPlayerPosition();
                    MiddleRollVideo.setAdPlayingState(false);
                    listener.onAdBreakEnded(true);
                }
            }
        });

        loadingNoAdConfig();
    }

    private void loadingNoAdConfig() {
    }

    /**
     * Reached from adLoadingFinished(true). The opportunity is consumed again at display time, so
     * the place's request delay is counted from when the ad is shown.
     */
    private void playPreroll() {
        if (!preRollBanner.isReady()) {
            // Throws if the banner is not ready; the successful-load callback is the path that
            // calls this method.
            throw new IllegalArgumentException("Pre-roll ad is not ready");
        }

        DorvolioAds.consumeOpportunity(preRollBanner.getPlaceId());

        // Player type, aspect ratio and crop are reset before the ad is rendered through the same
        // player.
        player.setPlayerType(-1);
        player.setAspectRatio(0);
        player.setAutoCrop(100, 100);

        RenderingSettings renderingSettings = new RenderingSettings();
        renderingSettings.player = player;
        renderingSettings.container = adsContainer;

        preRollBanner.setRenderingSettings(renderingSettings);
        preRollBanner.show();
    }

    public boolean currentPlayerPositionIsSaved() {
        return playerCurrentSource != null;
    }

    public boolean isMiddrollBannerEnabled() {
        return middleRollBannerEnabled;
    }

    public boolean isMiddrollVideoEnabled() {
        return middleRollVideoEnabled;
    }

    public boolean isPresentingAd() {
        // A pre-roll counts as presenting as soon as it is ready, whether or not its show has
        // started.
        return (preRollBanner != null && preRollBanner.isReady()) || middleRollBanner.isPresenting() || middleRollVideo.isPresenting();
    }

    public void onActivityResume() {
        // The player is resumed on activity resume only while a ready pre-roll exists.
        if (preRollBanner != null && preRollBanner.isReady()) {
            player.resume();
        }
    }

    public void resetPreRoll(String placeId) {
        player.setVisibility(View.VISIBLE);
        preRollPlaceId = placeId;
        needsPreRoll = true;
    }

    /**
     * Returns true only when a saved position was replayed; because the fields are cleared
     * afterwards, a second call returns false.
     */
    public boolean restoreSavedPlayerPosition() {
        if (playerCurrentSource != null) {
            player.play(playerCurrentSource, playerCurrentPosition);

            playerCurrentSource = null;
            playerCurrentPosition = 0;

            return true;
        }

        return false;
    }

    public void saveCurrentPlayerPosition() {
        // The source, not the position, decides later whether a position is saved, so a saved
        // position of 0 still counts.
        playerCurrentPosition = player.getCurrentPositionReal();
        playerCurrentSource = player.getCurrentSource();
    }

    public void setAdsEnabled(boolean bool) {
        adsEnabled = false;
    }

    /**
     * On TV, a progress that disallows blocking returns early and leaves the mid-rolls' progress
     * as it was. Elsewhere, the blocking presenter is attached only under the experiment and is
     * not removed by this method.
     */
    public void setContentProgress(ContentProgress progress) {
        if (Utils.isTV()) {
            if (progress != null && !progress.allowBlocking()) {
                return;
            }
        } else if (Experiments.eligibleForExperiment("blocking_middle_roll")) {
            middleRollBanner.setBlockingPresenter(prerollPresenter);
        }

        // Privileged means ads are off; in that case the mid-rolls receive null instead of the
        // real progress.
        boolean privileged = !adsEnabled;
        middleRollBanner.setContentProgress(!privileged ? progress : null);
        middleRollVideo.setContentProgress(!privileged ? progress : null);
    }

    public void setControlsVisibility(int visibility) {
        adsContainer.setVisibility(visibility);
    }

    public void setMetaTags(List<Long> metaTags) {
        Log.i("AdPlayController", "Set meta tags " + metaTags);
        this.metaTags = metaTags == null ? new ArrayList<Long>() : metaTags;
        middleRollBanner.setMetaTags(this.metaTags);
        middleRollVideo.setMetaTags(this.metaTags);
    }

    public void setMetadata(List<MetadataItem> metadata) {
        // Metadata reaches only the mid-roll banner, and only on non-TV devices.
        if (Utils.isTV()) return;

        middleRollBanner.setMetadata(metadata);
    }

    /**
     * The flag is only stored for the getter and does not change the mid-roll objects; the result
     * is always true.
     */
    public boolean setMiddrollBannerEnabled(boolean enabled) {
        middleRollBannerEnabled = enabled;
        return true;
    }

    public boolean setMiddrollVideoEnabled(boolean enabled) {
        middleRollVideoEnabled = enabled;
        return true;
    }

    /**
     * Runs the pre-roll flow. It checks that ads are allowed and a reset is pending, stops any
     * current ad, checks the place's delay, then creates and loads a PreRollBanner whose callbacks
     * drive the rest. Each early exit calls onAdBreakEnded(false), so the caller gets an end
     * signal on these paths too.
     */
    public void startPreRoll() {
        boolean privileged = !adsEnabled;
        boolean allowPreroll = !privileged;
        if (!allowPreroll || !needsPreRoll) {
            listener.onAdBreakEnded(false);
            return;
        }
        // Cleared before the opportunity check, so a place that is still inside its delay also
        // uses up this reset.
        needsPreRoll = false;
        final String placeId = preRollPlaceId;

        Log.i("AdPlayController", "Check ad networks for place " + placeId);

        // Destroys any previous pre-roll and dismisses both mid-rolls before the new pre-roll is
        // created.
        stop();

        if (!DorvolioAds.hasOpportunity(placeId)) {
            listener.onAdBreakEnded(false);
            return;
        }

        // The opportunity is logged with no network, because none has been chosen yet.
        DorvolioTracker.advEvent(AdvEvent.ADV_EVENT_OPPORTUNITY, placeId, null, null);
        PreRollFactory preRollFactory = new PreRollFactory(context, Utils.isTV());
        preRollBanner = new PreRollBanner(placeId, preRollFactory, metaTags);

        // The opportunity is consumed here at creation, again when shown in playPreroll and again
        // on completion; each call moves the start of the delay window to the current time.
        DorvolioAds.consumeOpportunity(placeId);

        preRollBanner.setNativePresenter(prerollPresenter);
        preRollBanner.setListener(new PreRollBanner.Listener() {
            @Override
            public void adStarted() {
                adsContainer.setVisibility(View.VISIBLE);
                listener.onAdStart();
            }

            @Override
            public void adCompleted() {
                adsContainer.setVisibility(View.GONE);
                listener.onAdBreakEnded(false);
                DorvolioAds.consumeOpportunity(placeId);
            }

            @Override
            public void adLoadingFinished(boolean success) {
                // An ad break is announced only on success; a failed load ends the break without
                // onAdBreak having been sent.
                if(success) {
                    listener.onAdBreak();
                    playPreroll();
                } else {
                    listener.onAdBreakEnded(false);
                }
            }

            @Override
            public void adPurchaseNoAds() {
                listener.onPurchaseNoAds();
            }
        });

        preRollBanner.load();
    }

    /**
     * The listener is detached before destroy, so callbacks from the destroyed banner no longer
     * reach the caller. The preRollBanner reference itself is not cleared.
     */
    public void stop() {
        if (preRollBanner != null) {
            preRollBanner.setListener(null);
            preRollBanner.destroy();
        }

        middleRollBanner.dismiss();
        middleRollVideo.dismiss();

        adsContainer.setVisibility(View.GONE);
        player.setVisibility(View.VISIBLE);
    }

    /**
     * continueMovie is true when a mid-roll ends and false after a pre-roll or when no pre-roll
     * plays.
     */
    public interface Listener {
        void onAdBreak();

        void onAdBreakEnded(boolean continueMovie);

        void onAdCompanion(View ad);

        void onAdStart();

        void onPurchaseNoAds();
    }
}
