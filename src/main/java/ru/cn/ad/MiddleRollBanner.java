/*
 * Runs mid-roll ads and metadata-driven overlays over playing content. Once content progress is
 * set, a Handler message with what 1 fires every second and calls trackProgressChange. That method
 * shows or hides the metadata overlay for the current date-time, and asks PlaceLoader to load an
 * ad when playback crosses a cue point and no other ad is playing. The loaded adapter comes back
 * through onLoaded and is shown with a blocking or context presenter. Network ads and the metadata
 * overlay share the isPresenting flag, so only one of them is shown at a time.
 */
package ru.cn.ad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cn.ad.metadata.MetadataAdPresenter;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.ads_core.TagsAwareFactory;
import ru.dorvolio.moneyminer_api.data.replies.AdPlace;
import ru.dorvolio.player.metadata.MetadataItem;

public class MiddleRollBanner implements Handler.Callback, AdapterLoader.Listener {
    /**
     * Static, so it is shared by every instance; it is written only through setAdPlayingState and
     * read before an ad load is requested.
     */
    private static boolean isAdPlaying;
    private final Handler handler;
    private final String placeId;
    private final ViewGroup viewContainer;
    private final PlaceLoader placeLoader;
    private final TagsAwareFactory factory;
    private ContentProgress contentProgress;
    /**
     * Cue positions in the units of getCurrentPosition; null means not yet computed or cleared by
     * destroy, and each entry is removed once it fires.
     */
    private List<Integer> adCuePoints;
    private List<MetadataItem> metadata;
    private NativeAdAdapter.Presenter contextPresenter;
    private NativeAdAdapter.Presenter blockingPresenter;
    private Listener listener;
    private MetadataAdPresenter metadataAdPresenter;
    private AdAdapter adapter;
    private boolean isPresenting;
    private AdPlayController adController;

    public MiddleRollBanner(ViewGroup viewContainer, String placeId, AdAdapter.Factory factory, AdPlayController adController) {
        this.viewContainer = viewContainer;
        this.placeId = placeId;
        this.adController = adController;
        handler = new Handler(this);
        this.factory = new TagsAwareFactory(factory);
        placeLoader = new PlaceLoader(placeId, this.factory);
        placeLoader.setListener(this);
    }

    private NativeAdAdapter.Presenter presenter() {
        // Blocking is used only when the content allows it and a blocking presenter was set;
        // otherwise the context presenter is used, which may itself be null.
        return contentProgress.allowBlocking() && blockingPresenter != null ? blockingPresenter : contextPresenter;
    }

    /**
     * The blocking flag and the presenter are captured here, so the callbacks report the mode
     * chosen at show time even if the presenters change later.
     */
    private void show(final boolean blocking) {
        final NativeAdAdapter.Presenter presenter = presenter();
        adapter.setListener(new AdAdapter.Listener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdStarted() {
                isPresenting = true;
                if (listener != null)
                    listener.adStarted(blocking, presenter.presentingView());
            }

            @Override
            public void onAdEnded() {
                // Dismiss runs before adCompleted, so the adapter is released and isPresenting is
                // cleared by the time the listener reacts.
                dismiss();

                if (listener != null)
                    listener.adCompleted(blocking);
            }

            @Override
            public void onAdPurchaseNoAds() {
                if (listener != null)
                    listener.adPurchaseNoAds();
            }

            @Override
            public void onError() {
            }
        });

        // Only native adapters get a presenter and are shown; any other adapter stays stored but
        // is never displayed.
        if (adapter instanceof NativeAdAdapter) {
            ((NativeAdAdapter) adapter).setPresenter(presenter);
            adapter.setReporter(new AdEventReporter(placeId));
            adapter.show();
        }
    }

    public void destroy() {
        // Removing the pending tick stops the one-second loop; clearing the cue points also makes
        // onLoaded drop any adapter that arrives afterwards.
        handler.removeCallbacksAndMessages(null);
        adCuePoints = null;
        dismiss();
    }

    public void dismiss() {
        isPresenting = false;
        if (adapter != null) {
            adapter.setListener(null);
            adapter.destroy();
            adapter = null;
        }

        hideMetadata();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1)
            return false;

        // The duration or stored place may be unavailable at first, so cue computation is retried
        // on each tick until it succeeds.
        if (adCuePoints == null)
            populateCuePoints();

        trackProgressChange();
        // Each tick schedules the next one, so the loop runs until destroy removes the message.
        handler.sendEmptyMessageDelayed(1, 1000);

        return true;
    }

    @Override
    public void onLoaded(final AdAdapter adapter) {
        // A loaded adapter is dropped when no content progress is set, since the presenter choice
        // depends on it, or when the cue points were cleared by destroy().
        if (contentProgress == null || adCuePoints == null)
            return;

        this.adapter = adapter;
        show(contentProgress.allowBlocking() && blockingPresenter != null);
    }

    @Override
    public void onError() {
        // TODO: call error listener
    }

    public boolean isPresenting() {
        return isPresenting;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setContentProgress(ContentProgress contentProgress) {
        // Only the first non-null progress is accepted; later calls are ignored, and passing null
        // while none is set tears everything down.
        if (this.contentProgress != null)
            return;

        this.contentProgress = contentProgress;

        if (contentProgress == null) {
            destroy();
        } else {
            populateCuePoints();
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void setContextPresenter(NativeAdAdapter.Presenter contextPresenter) {
        this.contextPresenter = contextPresenter;
    }

    public void setBlockingPresenter(NativeAdAdapter.Presenter blockingPresenter) {
        this.blockingPresenter = blockingPresenter;
    }

    public void setMetaTags(List<Long> meta){
        factory.setTags(meta);
    }

    public void setMetadata(List<MetadataItem> metadata) {
        this.metadata = metadata;

        // The current overlay is dropped so the new list is evaluated from scratch on the
        // following check.
        if (metadataAdPresenter != null)
            hideMetadata();

        trackProgressChange();
    }

    private void showMetadata(MetadataItem metaItem) {
        if (metadataAdPresenter != null) {
            // The same item is already on screen, so it is left as it is.
            if (metadataAdPresenter.item.uniqueId.equals(metaItem.uniqueId))
                return;

            hideMetadata();
        }

        // A network ad is on screen, so the overlay waits until it ends.
        if (isPresenting)
            return;

        metadataAdPresenter = new MetadataAdPresenter(viewContainer, metaItem);
        metadataAdPresenter.show();


        viewContainer.setVisibility(View.VISIBLE);
        isPresenting = true;

        listener.adStarted(false, metadataAdPresenter.presentingView());
    }

    private void hideMetadata() {
        if (metadataAdPresenter != null) {
            isPresenting = false;
            metadataAdPresenter.hide();
            metadataAdPresenter = null;
            viewContainer.setVisibility(View.GONE);

            listener.adCompleted(false);
        }
    }

    private void populateCuePoints() {
        if (adCuePoints != null)
            return;

        // A duration of zero or less leaves the cue points null, so handleMessage tries again on
        // the next tick.
        int duration = contentProgress.getDuration();

        if (duration <= 0) {
            return;
        }

        AdPlace adPlace = DorvolioAds.getStoredPlace(placeId);

        if (adPlace == null)
            return;

        adCuePoints = new ArrayList<>();
        // The request delay is raised to at least 600 and then scaled by 1000; for example, a
        // requestDelay of 300 gives 600000, and a duration of 2000000 gives cues 600000, 1200000
        // and 1800000.
        int delay = Math.max(adPlace.requestDelay, 600) * 1000;

        // Cues stop before the duration; if the delay is at least the duration, the list stays
        // empty but non-null, so it is never recomputed.
        for (int i = delay; i < duration; i += delay) {
            adCuePoints.add(i);
        }
    }

    private void trackProgressChange() {
        if (contentProgress == null)
            return;

        if (!adController.isMiddrollBannerEnabled())
            return;

        boolean hasBlocking = contentProgress.allowBlocking() && blockingPresenter != null;

        // metadataTrigger is called for its side effect of showing or hiding the overlay; while
        // the overlay is active and no blocking presenter exists, network ads are skipped.
        if (metadataTrigger() && !hasBlocking)
            return;

        // adCueTrigger runs first and removes the cue, so that cue is used up even when another ad
        // is already playing and no load follows.
        if (adCueTrigger() && !MiddleRollVideo.getAdPlayingState() && !getAdPlayingState()) {
            Map<String, String> contextParams = null;

            // The blocking parameter is reported only when a blocking presenter exists, with its
            // value telling whether blocking is currently allowed.
            if (blockingPresenter != null) {
                contextParams = new HashMap<>();
                String blockingValue = String.valueOf(hasBlocking);
                contextParams.put("blocking", blockingValue);
            }

            DorvolioTracker.advEvent(AdvEvent.ADV_EVENT_OPPORTUNITY, placeId, null, contextParams);
            placeLoader.load();
        }
    }

    private boolean metadataTrigger() {
        if (metadata == null || metadata.isEmpty())
            return false;

        if (contentProgress == null)
            return false;

        MetadataItem item = currentMetadata(metadata, contentProgress.getDateTime());

        if (item == null) {
            if (metadataAdPresenter != null)
                hideMetadata();

            return false;
        }

        // While a network ad is presenting, the overlay is not shown and network loading is not
        // suppressed.
        if (isPresenting && adapter != null)
            return false;

        showMetadata(item);
        return true;
    }

    private boolean adCueTrigger() {
        if (adCuePoints == null || adCuePoints.isEmpty())
            return false;

        Integer cue = nextCue(contentProgress.getCurrentPosition());

        if (cue == null)
            return false;

        // The argument is an Integer, so remove(Object) deletes that cue value and not an index.
        adCuePoints.remove(cue);

        return true;
    }

    private Integer nextCue(int currentPosition) {
        Integer result = null;

        for (Integer cue : adCuePoints) {
            // The window is exclusive at both ends: for cue 600000, positions 600001 to 602999
            // match, which the one-second tick normally hits.
            if (currentPosition > cue && currentPosition < cue + 3000) {
                result = cue;
                break;
            }
        }

        return result;
    }

    private static MetadataItem currentMetadata(List<MetadataItem> allMetadata, long dateTime) {
        MetadataItem metadataItem = null;

        for (MetadataItem item : allMetadata) {
            // The interval includes its start and excludes its end; the first matching item in
            // list order wins.
            if (dateTime >= item.startTimeMs && dateTime < item.endTimeMs) {
                metadataItem = item;
                break;
            }
        }

        return metadataItem;
    }

    public static void setAdPlayingState(boolean state) {
        isAdPlaying = state;
    }

    public static boolean getAdPlayingState() {
        return isAdPlaying;
    }

    /**
     * Callbacks for network ads and the metadata overlay; for the overlay, blocking is always
     * false.
     */
    public interface Listener {
        void adStarted(boolean blocking, View presentingView);

        void adCompleted(boolean blocking);

        void adPurchaseNoAds();
    }
}
