/*
 * load() first asks the DorvolioAds preloader for an adapter that matches the place and the meta
 * tags, and otherwise starts PlaceLoader. Either way, onLoaded or onError reports
 * adLoadingFinished to Listener. show() may follow only a successful load: it attaches the
 * listener, reporter and presenter or rendering settings, marks a preloaded adapter consumed, then
 * shows the ad. destroy() stops loading and releases the adapter.
 */
package ru.cn.ad;

import java.util.List;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.ad.video.VideoAdAdapter;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.ads_core.TagsAwareFactory;

/**
 * One pre-roll of a place: takes a preloaded adapter when one fits the content's tags, otherwise
 * loads the place's networks in turn, then shows the ad natively or on the player.
 */
public class PreRollBanner implements AdapterLoader.Listener {
    private final String placeId;
    /**
     * Fixed at construction and used both for the preloader lookup and by the tags-aware factory.
     */
    private final List<Long> metaTags;
    private final PlaceLoader placeLoader;

    private Listener listener;
    private NativeAdAdapter.Presenter nativePresenter;
    private RenderingSettings renderingSettings;
    private AdAdapter adapter;
    /**
     * Records whether the adapter came from the preloader, which decides whether show() consumes
     * it.
     */
    private boolean preloaded;

    public PreRollBanner(String placeId, AdAdapter.Factory factory, List<Long> metaTags) {
        this.placeId = placeId;
        this.metaTags = metaTags;
        TagsAwareFactory tagsAwareFactory = new TagsAwareFactory(factory);
        tagsAwareFactory.setTags(metaTags);
        placeLoader = new PlaceLoader(placeId, tagsAwareFactory);
        placeLoader.setListener(this);
    }

    public String getPlaceId() {
        return placeId;
    }

    /** True from a successful load until destroy. */
    public boolean isReady() {
        return adapter != null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNativePresenter(NativeAdAdapter.Presenter nativePresenter) {
        this.nativePresenter = nativePresenter;
    }

    public void setRenderingSettings(RenderingSettings renderingSettings) {
        this.renderingSettings = renderingSettings;
    }

    public void load() {
        AdAdapter cached = DorvolioAds.preloader().getAdapter(placeId, metaTags);
        if (cached != null) {
            preloaded = true;
            // In the preloaded case onLoaded runs synchronously inside load(), so the listener
            // must be set before load() to hear adLoadingFinished(true).
            onLoaded(cached);
            return;
        }

        placeLoader.load();
    }

    @Override
    public void onLoaded(AdAdapter ad) {
        adapter = ad;
        if (listener != null)
            listener.adLoadingFinished(true);
    }

    @Override
    public void onError() {
        if (listener != null)
            listener.adLoadingFinished(false);
    }

    /**
     * Precondition: isReady() must be true, because with no adapter the first line throws
     * NullPointerException.
     */
    public void show() {
        // The listener and rendering targets are set before show(), so the adapter's first
        // callbacks and its rendering already find them.
        adapter.setListener(new AdAdapter.Listener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdStarted() {
                if (listener != null)
                    listener.adStarted();
            }

            @Override
            public void onAdEnded() {
                if (listener != null)
                    listener.adCompleted();
            }

            @Override
            public void onAdPurchaseNoAds() {
                if (listener != null)
                    listener.adPurchaseNoAds();
            }

            // A failing ad reports adCompleted, so the caller sees the same signal as after a
            // normal end.
            @Override
            public void onError() {
                onAdEnded();
            }
        });
        adapter.setReporter(new AdEventReporter(placeId));

        if (adapter instanceof NativeAdAdapter) {
            ((NativeAdAdapter) adapter).setPresenter(nativePresenter);
        } else if (adapter instanceof VideoAdAdapter) {
            ((VideoAdAdapter) adapter).setRenderingSettings(renderingSettings);
        }
        // A preloaded ad is shown once: the preloader loads another in its place.
        if (preloaded) {
            DorvolioAds.preloader().consume(adapter);
        }
        adapter.show();
    }

    public void destroy() {
        placeLoader.stop();
        // The listener is detached first, so destroying the adapter cannot call back into
        // Listener.
        if (adapter != null) {
            adapter.setListener(null);
            adapter.destroy();
            adapter = null;
        }
    }

    public interface Listener {
        void adStarted();

        void adCompleted();

        void adLoadingFinished(boolean hasAds);

        void adPurchaseNoAds();
    }
}
