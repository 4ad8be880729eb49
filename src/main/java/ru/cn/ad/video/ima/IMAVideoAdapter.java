/*
 * Plays a VAST ad through the IMA SDK while the app's own SimplePlayer does the actual video
 * playback. onLoad builds an ads loader, a display container, a FrameLayout and an IMAVideoPlayer
 * bridge, then requests the ad tag. onAdsManagerLoaded keeps the AdsManager and tells the
 * listener. show() attaches the view and player and inits the manager, whose LOADED event starts
 * the ad. The bridge relays player state to IMA callbacks and resolves YouTube links in the
 * background. Errors and progress events go to the reporter with details of the current ad, and
 * destroy() releases everything and signals onAdEnded.
 */
package ru.cn.ad.video.ima;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.ad.youtube.YoutubeParser;
import ru.cn.ad.youtube.YoutubeVideo;
import ru.cn.player.SimplePlayer;
import ru.cn.utils.Logger;
import ru.dorvolio.ads_core.AdReporter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.metadata.MetadataItem;

public class IMAVideoAdapter extends ru.cn.ad.video.VideoAdAdapter implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    private static final String TAG = "IMAVideoAdapter";

    private final ImaSdkFactory sdkFactory;
    private final String vastTag;

    private AdsManager adsManager;
    private ViewGroup adContainer;

    private IMAVideoPlayer adVideoPlayer;
    /**
     * Set to true by each onLoad and cleared by the first trackError, so at most one error is
     * reported per load cycle, even when both the SDK and the player fail.
     */
    private boolean needHandleError = true;

    public IMAVideoAdapter(Context context, AdSystem system) {
        super(context, system);
        // The vast_ad_tag parameter is the ad tag URL requested in onLoad.
        vastTag = system.getParamOrThrow("vast_ad_tag");
        sdkFactory = ImaSdkFactory.getInstance();
    }

    /**
     * Before an AdsManager exists (the request itself failed), the listener gets onError. Once one
     * exists, destroy() runs instead, which ends the ad through onAdEnded.
     */
    private void handleError(AdError.AdErrorCode code) {
        Log.i(TAG, "error with code " + code);
        trackError(code);
        if (adsManager == null) {
            if (listener != null) {
                listener.onError();
            }
        } else {
            destroy();
        }
    }

    private void trackError(AdError.AdErrorCode code) {
        // Only the first error of a load cycle is reported
        if (!needHandleError) {
            return;
        }
        needHandleError = false;

        // Only playback codes carry ad details, and loading codes are reported without extras. Any
        // other code is not reported at all, yet it still uses up this cycle's single report.
        Map<String, String> extParams = null;
        switch (code) {
            case INTERNAL_ERROR:
            case VAST_MALFORMED_RESPONSE:
            case UNKNOWN_AD_RESPONSE:
            case VAST_TOO_MANY_REDIRECTS:
                reportError(AdReporter.Error.LOADING, "ImaSDK", code.getErrorNumber(), null);
                break;
            case VAST_LINEAR_ASSET_MISMATCH:
            case VIDEO_PLAY_ERROR:
            case VAST_ASSET_NOT_FOUND:
                // Details come from the ad IMA is currently showing. A playback error raised
                // before IMA has a current ad is reported with null extras.
                if (adsManager != null && adsManager.getCurrentAd() != null) {
                    extParams = new LinkedHashMap<>();
                    Ad ad = adsManager.getCurrentAd();
                    if (ad.getAdSystem() != null) {
                        extParams.put("ad_system", ad.getAdSystem());
                    }
                    if (ad.getAdId() != null) {
                        extParams.put("ad_id", ad.getAdId());
                    }
                    if (ad.getTitle() != null) {
                        extParams.put("banner_title", ad.getTitle());
                    }
                }
                reportError(AdReporter.Error.PLAYBACK, "ImaSDK", code.getErrorNumber(), extParams);
                break;
        }
    }

    /**
     * Expects an event that has a current ad. The keys banner_id, banner_title and ad_system are
     * each added only when the ad supplies that value.
     */
    private void trackEvent(AdvEvent event) {
        Map<String, String> extParams = new LinkedHashMap<>();
        Ad ad = adsManager.getCurrentAd();
        if (ad.getAdId() != null) {
            extParams.put("banner_id", ad.getAdId());
        }
        if (ad.getTitle() != null) {
            extParams.put("banner_title", ad.getTitle());
        }
        if (ad.getAdSystem() != null) {
            extParams.put("ad_system", ad.getAdSystem());
        }
        reportEvent(event, extParams);
    }

    @Override
    public void destroy() {
        // The early return makes a repeated call, for example a STOPPED state after
        // ALL_ADS_COMPLETED, do nothing, so onAdEnded fires once per ad.
        if (adsManager == null) {
            return;
        }

        adsManager.removeAdErrorListener(this);
        adsManager.removeAdEventListener(this);
        adsManager.destroy();

        // Cleared before the view and player teardown, so any re-entry into destroy() during
        // teardown returns at the check above.
        adsManager = null;

        RenderingSettings settings = getRenderingSettings();
        // When no rendering settings are available, the view removal and player teardown are
        // skipped and only the manager is released.
        if (settings != null) {
            settings.container.removeView(adContainer);
            adVideoPlayer.destroy();
        }

        if (listener != null) {
            listener.onAdEnded();
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        handleError(adErrorEvent.getError().getErrorCode());
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i(TAG, "on ad event " + adEvent.getType());
        switch (adEvent.getType()) {
            // Autoplay of ad breaks is turned off in onLoad, and this event follows
            // adsManager.init() in show(). The ad therefore starts only after the container and
            // player are attached.
            case LOADED:
                adsManager.start();
                break;
            case ALL_ADS_COMPLETED:
                destroy();
                break;
            case CLICKED:
                trackEvent(AdvEvent.ADV_EVENT_CLICK);
                break;
            case STARTED:
                trackEvent(AdvEvent.ADV_EVENT_START);
                break;
            case FIRST_QUARTILE:
                trackEvent(AdvEvent.ADV_EVENT_FIRST_QUARTILE);
                break;
            case MIDPOINT:
                trackEvent(AdvEvent.ADV_EVENT_MIDPOINT);
                break;
            case THIRD_QUARTILE:
                trackEvent(AdvEvent.ADV_EVENT_THIRD_QUARTILE);
                break;
            case COMPLETED:
                trackEvent(AdvEvent.ADV_EVENT_COMPLETE);
                break;
            case SKIPPED:
                trackEvent(AdvEvent.ADV_EVENT_SKIP);
                break;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.i(TAG, "ads Loaded");
        // From here on, errors go to destroy() instead of listener.onError().
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    protected void onLoad() {
        // Re-arms error reporting for this new load cycle.
        needHandleError = true;

        ImaSdkSettings sdkSettings = sdkFactory.createImaSdkSettings();
        sdkSettings.setAutoPlayAdBreaks(false);

        // A new loader is made for each load. Success arrives at onAdsManagerLoaded and failure at
        // onAdError.
        AdsLoader adsLoader = sdkFactory.createAdsLoader(context, sdkSettings);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adVideoPlayer = new IMAVideoPlayer();
        adDisplayContainer.setPlayer(adVideoPlayer);

        adContainer = new FrameLayout(context);
        // Gets a fixed 1280x720 size here; show() later re-adds it to the real container at
        // MATCH_PARENT.
        adContainer.setLayoutParams(new FrameLayout.LayoutParams(1280, 720));
        adDisplayContainer.setAdContainer(adContainer);

        AdsRequest adsRequest = sdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(vastTag);
        adsRequest.setAdDisplayContainer(adDisplayContainer);

        adsLoader.requestAds(adsRequest);
    }

    @Override
    public void show() {
        if (adsManager == null) {
            return;
        }

        RenderingSettings settings = getRenderingSettings();
        // Removing first keeps a repeated show() from adding a view that already has a parent,
        // which ViewGroup.addView rejects with an exception.
        settings.container.removeView(adContainer);
        settings.container.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The bridge must hold a player before init, so that IMA's playAd, pauseAd and resumeAd
        // calls have something to drive.
        adVideoPlayer.attachPlayer(settings.player);

        AdsRenderingSettings renderingSettings = new IMARenderingSettings();
        // Limits the creatives IMA picks to MP4 and HLS, with a 2000 kbps bitrate setting.
        renderingSettings.setMimeTypes(Arrays.asList("video/mp4", "application/x-mpegURL"));
        renderingSettings.setBitrateKbps(2000);
        adsManager.init(renderingSettings);

        if (listener != null) {
            listener.onAdStarted();
        }
    }

    /**
     * Serves as IMA's VideoAdPlayer on top of SimplePlayer. IMA calls loadAd, playAd, pauseAd,
     * resumeAd and stopAd here, and SimplePlayer's listener events come back as callbacks to every
     * IMA registrant in the list.
     */
    private class IMAVideoPlayer implements VideoAdPlayer, ru.cn.player.SimplePlayer.Listener {

        private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
        private SimplePlayer player;

        private String source;

        /**
         * Holds the pending YouTube lookup so that stopAd can cancel it.
         */
        private AsyncTask<Void, Void, List<YoutubeVideo>> loader;

        IMAVideoPlayer() {
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
            callbacks.add(callback);
        }

        public void attachPlayer(SimplePlayer player) {
            this.player = player;
            player.addListener(this);
        }

        /**
         * Unregisters before stopping, so the stop is not relayed back into stateChanged. It then
         * drops the player, so later IMA calls that check for it do nothing.
         */
        public void destroy() {
            if (player != null) {
                player.removeListener(this);
            }

            stopAd();

            player = null;
        }

        @Override
        public void endBuffering() {

        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            // IMA polls this for progress. NOT_READY is returned while the player is stopped and
            // also while its duration is not positive, e.g. 0 before the stream is known.
            if (player == null || player.getState() == MediaPlayer.PlayerState.STOPPED) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }

            if (player.getDuration() > 0) {
                return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
            } else {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        }

        @Override
        public void loadAd(String source) {
            // Only records the URL; playback begins when IMA calls playAd.
            this.source = source;
        }

        @Override
        public void onComplete() {
            // Completion of the player's stream is forwarded as onEnded to every registered IMA
            // callback.
            for (VideoAdPlayerCallback cb : callbacks) {
                cb.onEnded();
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Counted as a playback error for reporting; then every registered IMA callback
            // receives onError.
            trackError(AdError.AdErrorCode.VIDEO_PLAY_ERROR);

            for (VideoAdPlayerCallback cb : callbacks) {
                cb.onError();
            }
        }

        @Override
        public void onMetadata(List<MetadataItem> list) {

        }

        @Override
        public void pauseAd() {
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void playAd() {
            if (player == null) {
                return;
            }

            if (YoutubeParser.isYoutubeURL(source)) {
                // YouTube links are resolved to a direct stream in the background
                loader = new AsyncTask<Void, Void, List<YoutubeVideo>>() {
                    @Override
                    protected List<YoutubeVideo> doInBackground(Void... params) {
                        return YoutubeParser.getVideoURL(source);
                    }

                    @Override
                    protected void onPostExecute(List<YoutubeVideo> result) {
                        // stopAd may cancel the task while the fetch is running. This check keeps
                        // a late result from starting playback after the ad was stopped.
                        if (isCancelled()) {
                            return;
                        }

                        // Plays the first stream whose format is supported, in the order the
                        // parser returned them. If none match, including an empty list, an asset
                        // mismatch is tracked and the IMA callbacks get onError.
                        for (YoutubeVideo video : result) {
                            if (YoutubeParser.isFormatSupported(video.format.id)) {
                                Logger.i(TAG, "Play advertisement " + source + " youtubeUri " + video.videoURL);
                                player.play(video.videoURL);
                                return;
                            }
                        }

                        trackError(AdError.AdErrorCode.VAST_LINEAR_ASSET_MISMATCH);
                        for (VideoAdPlayerCallback cb : callbacks) {
                            cb.onError();
                        }
                    }
                }.execute();
            } else {
                Logger.i(TAG, "Play advertisement " + source);
                player.play(source);
            }
        }

        @Override
        public void qualityChanged(int i) {
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void resumeAd() {
            if (player != null) {
                player.resume();
            }
        }

        @Override
        public void startBuffering() {

        }

        @Override
        public void stateChanged(MediaPlayer.PlayerState playerState) {
            // Maps player states to IMA. LOADED is reported as onPlay, PLAYING as onResume and
            // PAUSED as onPause. STOPPED ends the whole ad session through the adapter's
            // destroy().
            switch (playerState) {
                case PLAYING:
                    for (VideoAdPlayerCallback cb : callbacks) {
                        cb.onResume();
                    }
                    break;
                case PAUSED:
                    for (VideoAdPlayerCallback cb : callbacks) {
                        cb.onPause();
                    }
                    break;
                case LOADED:
                    for (VideoAdPlayerCallback cb : callbacks) {
                        cb.onPlay();
                    }
                    break;
                case STOPPED:
                    IMAVideoAdapter.this.destroy();
                    break;
            }
        }

        @Override
        public void stopAd() {
            if (player != null) {
                player.stop();
            }

            if (loader != null) {
                // Passing true also interrupts the background thread if the YouTube lookup is
                // still running.
                loader.cancel(true);
                loader = null;
            }
        }

        @Override
        public void videoSizeChanged(int i, int i1) {

        }
    }
}
