/*
 * The first non-null content progress starts a one-second handler tick. Each tick builds the cue
 * points once the duration and the stored place are known, and spends a cue when the position
 * falls inside its 3000-wide window. A spent cue asks PlaceLoader for an ad, unless an ad is
 * already presenting here or either static playing flag is set. onLoaded gives the adapter its
 * listener, reporter and rendering target, saves the content position through AdPlayController,
 * and shows the ad. When the ad ends or fails, it is dismissed and Listener is told.
 */
package ru.cn.ad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.ad.video.VideoAdAdapter;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.ads_core.TagsAwareFactory;
import ru.dorvolio.moneyminer_api.data.replies.AdPlace;

/**
 * The video twin of MiddleRollBanner: at cue points spaced by the place's request delay it loads a
 * video ad, saves the content position, plays the ad on the content's player and hands back.
 */
public class MiddleRollVideo implements Handler.Callback, AdapterLoader.Listener {
    /**
     * Written only through setAdPlayingState. trackProgressChange reads it together with
     * MiddleRollBanner's flag and skips a cue while either is set.
     */
    private static boolean isAdPlaying;
    private final Handler handler;
    private final String placeId;
    private final ViewGroup viewContainer;
    private final PlaceLoader placeLoader;
    private final TagsAwareFactory factory;
    private final AdPlayController adController;
    private ContentProgress contentProgress;
    private List<Integer> adCuePoints;
    private NativeAdAdapter.Presenter contextPresenter;
    private RenderingSettings renderingSettings;
    private Listener listener;
    private AdAdapter adapter;
    /**
     * Set when the adapter reports a start and cleared by dismiss. While it is true, spent cues do
     * not load ads.
     */
    private boolean isPresenting;

    public MiddleRollVideo(ViewGroup viewContainer, String placeId, AdAdapter.Factory factory, AdPlayController adController) {
        this.viewContainer = viewContainer;
        this.placeId = placeId;
        this.adController = adController;
        // The Handler(Callback) constructor binds to the calling thread's looper, so the instance
        // must be built on a looper thread.
        handler = new Handler(this);
        // The wrapper lets setMetaTags change the tags after PlaceLoader has been built around
        // this same factory.
        this.factory = new TagsAwareFactory(factory);
        placeLoader = new PlaceLoader(placeId, this.factory);
        placeLoader.setListener(this);
    }

    public void setContextPresenter(NativeAdAdapter.Presenter contextPresenter) {
        this.contextPresenter = contextPresenter;
    }

    public void setRenderingSettings(RenderingSettings renderingSettings) {
        this.renderingSettings = renderingSettings;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMetaTags(List<Long> meta) {
        factory.setTags(meta);
    }

    /** As in MiddleRollBanner, only the first non-null progress is taken; null before it destroys. */
    public void setContentProgress(ContentProgress contentProgress) {
        if (this.contentProgress != null)
            return;

        this.contentProgress = contentProgress;

        // The first tick comes one second after a non-null progress is set, and each later tick is
        // rescheduled from handleMessage.
        if (contentProgress == null)
            destroy();
        else
            handler.sendEmptyMessageDelayed(1, 1000);
    }

    public boolean isPresenting() {
        return isPresenting;
    }

    /**
     * Stops the ticks and forgets the cue points. contentProgress keeps its value, so later
     * setContentProgress calls still return early.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adCuePoints = null;
        dismiss();
    }

    public void dismiss() {
        placeLoader.stop();
        isPresenting = false;
        // The listener is detached before destroy, so late callbacks from the adapter cannot reach
        // dismiss or Listener again.
        if (adapter != null) {
            adapter.setListener(null);
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1)
            return false;

        trackProgressChange();
        // The tick always reschedules itself, even while mid-rolls are disabled, until destroy
        // removes it.
        handler.sendEmptyMessageDelayed(1, 1000);
        return true;
    }

    @Override
    public void onLoaded(AdAdapter loaded) {
        // Nothing is shown when no content progress was set or while a MiddleRollBanner ad is
        // playing.
        if (contentProgress == null || MiddleRollBanner.getAdPlayingState())
            return;

        adapter = loaded;
        adapter.setListener(new AdAdapter.Listener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdStarted() {
                isPresenting = true;
                if (listener != null)
                    listener.adStarted(viewContainer);
            }

            @Override
            public void onAdEnded() {
                dismiss();
                if (listener != null)
                    listener.adCompleted();
            }

            @Override
            public void onAdPurchaseNoAds() {
                if (listener != null)
                    listener.adPurchaseNoAds();
            }

            // A failing ad ends the same way as a finished one: it is dismissed, then adCompleted
            // is sent.
            @Override
            public void onError() {
                onAdEnded();
            }
        });
        adapter.setReporter(new AdEventReporter(placeId));

        // The content's place is kept so the controller can resume it once the ad is over.
        adController.saveCurrentPlayerPosition();
        // Each adapter kind gets its target before show(): a video adapter gets the player and
        // container, a native adapter gets the context presenter.
        if (adapter instanceof VideoAdAdapter) {
            ((VideoAdAdapter) adapter).setRenderingSettings(renderingSettings);
        } else if (adapter instanceof NativeAdAdapter) {
            ((NativeAdAdapter) adapter).setPresenter(contextPresenter);
        }
        adapter.show();
    }

    /**
     * A failed load shows nothing, and the next cue point can start a new load.
     */
    @Override
    public void onError() {
    }

    /** Cue points wait for a known duration and a stored place, so each tick retries them. */
    private void populateCuePoints() {
        int duration = contentProgress.getDuration();
        AdPlace adPlace = DorvolioAds.getStoredPlace(placeId);
        if (duration <= 0 || adPlace == null)
            return;

        adCuePoints = new ArrayList<>();
        // The spacing is the place's request delay, at least 600, times 1000. A delay of 900 with
        // a duration of 3000000 gives cues at 900000, 1800000 and 2700000. A delay of 300 is
        // raised to 600.
        int delay = Math.max(adPlace.requestDelay, 600) * 1000;
        // Only cues strictly before the end are kept. Content shorter than one spacing gets an
        // empty list, which is not null, so the list is never rebuilt.
        for (int i = delay; i < duration; i += delay) {
            adCuePoints.add(i);
        }
    }

    private void trackProgressChange() {
        if (contentProgress == null || !adController.isMiddrollVideoEnabled())
            return;

        if (adCuePoints == null) {
            populateCuePoints();
            if (adCuePoints == null)
                return;
        }

        int position = contentProgress.getCurrentPosition();
        Integer cue = null;
        for (Integer point : adCuePoints) {
            // The window is open at both ends. A cue at 600000 matches positions 600001 to 602999
            // only, so a tick that jumps past that range misses the cue.
            if (position > point && position < point + 3000) {
                cue = point;
                break;
            }
        }
        if (cue == null)
            return;
        // cue is an Integer, so remove(Object) is chosen and the value is dropped, not an index.
        // The cue is spent even when the check below skips the ad.
        adCuePoints.remove(cue);

        if (isPresenting || getAdPlayingState() || MiddleRollBanner.getAdPlayingState())
            return;

        DorvolioTracker.advEvent(AdvEvent.ADV_EVENT_OPPORTUNITY, placeId, null, null);
        placeLoader.load();
    }

    /** Shared by every instance, like MiddleRollBanner's. */
    public static void setAdPlayingState(boolean state) {
        isAdPlaying = state;
    }

    public static boolean getAdPlayingState() {
        return isAdPlaying;
    }

    public interface Listener {
        void adPurchaseNoAds();

        void adStarted(View ad);

        void adCompleted();
    }
}
