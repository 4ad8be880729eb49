/*
 * Adapts the Yandex mobile video ads SDK to the app's VideoAdAdapter contract. Loading runs in two
 * stages: onLoad builds a blocks-info request, and its listener picks the block named by the
 * block_num parameter and builds a video-ad request. That second listener chooses one media file
 * and a click URL, then reports onAdLoaded or onError to the inherited listener. show plays the
 * chosen file in a VastPresenter, which calls back into this object as both Tracker and
 * PresenterListener; those callbacks pass playback events to the SDK tracker and to the inherited
 * reporting methods. The fields adVideo, creative, videoUri and clickUri carry the loaded ad
 * between these stages.
 */
package ru.cn.ad.video.yandex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.PinkiePie;
import com.yandex.mobile.ads.video.BlocksInfoRequest;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.VideoAdRequest;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.Block;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.cn.ad.video.AdvertisementException;
import ru.cn.ad.video.VideoAdAdapter;
import ru.cn.ad.video.ui.VastPresenter;
import ru.cn.utils.Logger;
import ru.dorvolio.ads_core.AdReporter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.ads_core.Predicate;
import ru.dorvolio.ads_core.vast.MediaPredicate;
import ru.dorvolio.ads_core.vast.SkipOffset;
import ru.dorvolio.ads_core.vast.Tracker;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class YandexVideoAdapter extends VideoAdAdapter implements Tracker, VastPresenter.PresenterListener {

    /**
     * Receives the result of the blocks-info request built in onLoad; on success it hands over to
     * loadVideoBlock, which starts the second stage of loading.
     */
    private RequestListener<BlocksInfo> mBlocksInfoRequestListener = new RequestListener<BlocksInfo>() {
        @Override
        public void onSuccess(BlocksInfo blocksInfo) {
            loadVideoBlock(blocksInfo);
        }
        @Override
        public void onFailure(VideoAdError videoAdError) {
            Log.d("YandexVASTWrapper", "BlocksInfoRequestListener::onFailure: " + videoAdError.getDescription());
            // Every failure ends in listener.onError, but only SDK error code 1 is also reported
            // and logged, as handleError shows.
            handleError(videoAdError);
        }
    };

    /**
     * Receives the result of the video-ad request built in loadVideoBlock and turns the first
     * returned ad into videoUri and clickUri, ending the load with exactly one of onAdLoaded or
     * onError.
     */
    private RequestListener<List<VideoAd>> mVideoAdRequestListener = new RequestListener<List<VideoAd>>() {
        @Override
        public void onSuccess(List<VideoAd> videoAds) {
            if (videoAds.size() == 0) {
                if (listener != null)
                    listener.onError();
                return;
            }

            // Only the first ad and its first creative are used; any further ads in the reply are
            // ignored.
            adVideo = videoAds.get(0);

            creative = adVideo.getCreatives().get(0);
            List<MediaFile> mediaFiles = creative.getMediaFiles();
            if (mediaFiles == null) {
                if (listener != null)
                    listener.onError();
                return;
            }

            // Sorting a copy leaves the creative's own list in its original order, and trackError
            // later reads that list to report its MIME types.
            List<MediaFile> files = new ArrayList<>(mediaFiles);

            // Orders files by their position in the MIME list, then by how near their height is to
            // the optimal one; with an optimal height of 720, heights 480 and 1080 differ by 240
            // and 360, so 480 comes first.
            Collections.sort(files, new YMAMediaComparator(MediaPredicate.DEFAULT_MIME_TYPES, optimalVideoDimension));

            Predicate<MediaFile> predicate = new YMAMediaPredicate(MediaPredicate.DEFAULT_MIME_TYPES, maxVideoDimension);

            MediaFile mediaFile = null;
            // Takes the first sorted file that passes the MIME and maximum-height check, so a
            // better-placed file that is too tall is skipped in favour of the next one.
            for (MediaFile file : files) {
                if (predicate.apply(file)) {
                    mediaFile = file;

                    break;
                }
            }

            if (mediaFile == null) {
                // 403: no supported media file
                trackError(403);
                if (listener != null)
                    listener.onError();
                return;
            }

            videoUri = mediaFile.getUri();
            String uri = creative.getClickThroughUrl();

            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://"))
                uri = "http://" + uri;

            clickUri = uri;

            if (listener != null)
                listener.onAdLoaded();
        }
        @Override
        public void onFailure(VideoAdError videoAdError) {
            Log.d("YandexVASTWrapper", "VideoAdRequestListener::onFailure: " + videoAdError.getDescription());
            handleError(videoAdError);
        }
    };

    private final String partnerId;
    private final String targetRef;
    private final String pageRef;

    /**
     * Created anew in each onLoad, so trackEvent and trackImpression depend on a load having
     * started.
     */
    private com.yandex.mobile.ads.video.tracking.Tracker mTracker;

    private VideoAd adVideo;
    private Creative creative;
    private String clickUri;
    private String videoUri;
    private VastPresenter presenter;

    public YandexVideoAdapter(Context context, AdSystem adSystem) {
        super(context, adSystem);

        // The three required parameters are read once here through getParamOrThrow and are used by
        // both request builders.
        partnerId = adSystem.getParamOrThrow("partner_id");
        pageRef = adSystem.getParamOrThrow("page_ref");
        targetRef = adSystem.getParamOrThrow("target_ref");
    }

    /**
     * Builds the error arguments in insertion order: ad_url when a video URI is set, then the
     * ad_system, creative_id and banner_title values, then for code 403 the MIME types.
     */
    @Override
    public void trackError(int code) {
        Map<String, String> args = new LinkedHashMap<>();
        String uri = videoUri;

        if (uri != null)
            args.put("ad_url", uri);

        args.putAll(getStatMessage());

        // The 403 branch reads the current creative's media files; the loader sets creative before
        // it reports 403.
        if (code == 403) {
            List<MediaFile> mediaFiles = creative.getMediaFiles();
            List<String> mimeTypes = new ArrayList<>();
            for (MediaFile m : mediaFiles) {
                String mime = m.getMimeType();
                // Null and empty MIME types are dropped; if none remain, no mime key is added at
                // all.
                if (mime != null && mime.length() > 0) {
                    mimeTypes.add(mime);
                }
            }

            if (mimeTypes.size() > 0) {
                String mimes = TextUtils.join(",", mimeTypes);
                args.put("mime", mimes);
            }
        }

        reportError(AdReporter.Error.PLAYBACK, "YandexAdError", code, args);
    }

    private void handleError(VideoAdError videoAdError) {
        if (videoAdError.getCode() == 1) {
            reportError(AdReporter.Error.LOADING, "YandexAdError", videoAdError.getCode(), null);
            Logger.logException(new AdvertisementException("YandexAds: unable to retrieve ads " + videoAdError.getDescription()));
        }
        if (listener != null)
            listener.onError();
    }

    private void loadVideoBlock(BlocksInfo info){
        // block_num is read with getParam rather than getParamOrThrow; if it is null, no block id
        // equals it, so the loop finds nothing and the load ends in onError.
        String param = adSystem.getParam("block_num");
        Block block = null;
        for (Block b : info.getBlocks()) {
            if (b.getId().equals(param)) {
                block = b;
                break;
            }
        }

        if (block == null) {
            if (listener != null)
                listener.onError();
            return;
        }

        new VideoAdRequest
                .Builder(context,info,mVideoAdRequestListener,targetRef,pageRef,block.getId())
                .setPlayerSize(1280,720)
                .build();
        PinkiePie.DianePie();
    }



    @Override
    public void adCompleted() {
        if (listener != null) {
            listener.onAdEnded();
        }
    }

    @Override
    public void adPurchaseNoAds() {
        if (listener != null) {
            listener.onAdPurchaseNoAds();
        }
    }

    @Override
    public void adStarted() {
        if (listener != null) {
            listener.onAdStarted();
        }
    }

    @Override
    public void destroy() {
        // Destroying only tears down the presenter; the loaded ad fields stay set.
        stop();
    }

    @Override
    protected void onLoad() {
        // Clearing adVideo and creative keeps getStatMessage from reporting the previous ad while
        // a new one loads.
        adVideo = null;
        creative = null;
        mTracker = new com.yandex.mobile.ads.video.tracking.Tracker(context);
        new BlocksInfoRequest.Builder(context,partnerId,mBlocksInfoRequestListener)
                .build();
        PinkiePie.DianePie();
    }

    @Override
    public void show() {
        // The presenter is built once and reused, so repeated show calls replay the same video;
        // after stop, the next show builds a new one from the current videoUri and clickUri.
        if (presenter == null) {
            VastPresenter presenter = new VastPresenter(getRenderingSettings(), videoUri, this, this);

            // Sets a time-based skip offset with a value of 5.
            presenter.setSkipOffset(new SkipOffset(SkipOffset.SkipType.SkipTypeTime, 5f));
            presenter.setAdClickUri(clickUri);

            this.presenter = presenter;
        }
        presenter.play();
    }

    public void stop() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void trackClick() {
        reportEvent(AdvEvent.ADV_EVENT_CLICK, getStatMessage());
    }

    @Override
    public void trackEvent(String event) {
        // Only the five progress names go to the SDK tracker; skip and unknown names are not sent
        // there.
        switch (event) {
            case "start":
                mTracker.trackCreativeEvent(creative, "start");
                break;
            case "firstQuartile":
                mTracker.trackCreativeEvent(creative, "firstQuartile");
                break;
            case "midpoint":
                mTracker.trackCreativeEvent(creative, "midpoint");
                break;
            case "thirdQuartile":
                mTracker.trackCreativeEvent(creative, "thirdQuartile");
                break;
            case "complete":
                mTracker.trackCreativeEvent(creative, "complete");
                break;
        }

        AdvEvent eventDorvolio = null;
        // The second switch also maps skip, so the app reporter gets six event kinds; any other
        // name reports nothing.
        switch (event) {
            case "start":
                eventDorvolio = AdvEvent.ADV_EVENT_START;
                break;
            case "firstQuartile":
                eventDorvolio = AdvEvent.ADV_EVENT_FIRST_QUARTILE;
                break;
            case "midpoint":
                eventDorvolio = AdvEvent.ADV_EVENT_MIDPOINT;
                break;
            case "thirdQuartile":
                eventDorvolio = AdvEvent.ADV_EVENT_THIRD_QUARTILE;
                break;
            case "complete":
                eventDorvolio = AdvEvent.ADV_EVENT_COMPLETE;
                break;
            case "skip":
                eventDorvolio = AdvEvent.ADV_EVENT_SKIP;
                break;
        }

        if (eventDorvolio != null) {
            reportEvent(eventDorvolio, getStatMessage());
        }
    }

    /**
     * Each key is added only when its value is non-null, so before any ad loads the map is empty.
     */
    private Map<String, String> getStatMessage() {
        Map<String, String> args = new LinkedHashMap<>();

        String adSystem = null;
        if (adVideo != null) {
            adSystem = adVideo.getAdSystem();
        }
        if (adSystem != null)
            args.put("ad_system", adSystem);


        String creativeId = null;
        if (creative != null) {
            creativeId = creative.getId();
        }
        if (creativeId != null)
            args.put("creative_id", creativeId);

        String adTitle = null;
        if (adVideo != null) {
            adTitle = adVideo.getAdTitle();
        }
        if (adTitle != null)
            args.put("banner_title", adTitle);

        return args;
    }

    @Override
    public void trackImpression() {
        // Impressions go only to the SDK tracker, not through reportEvent.
        mTracker.trackAdEvent(adVideo, "impression");
    }

    /**
     * Accepts a media file only if its MIME type is in the given list and its height is at or
     * below maxDimension; only the height is checked, not the width.
     */
    private static final class YMAMediaPredicate implements Predicate<MediaFile> {

        private final List<String> mimeTypes;
        private final int maxDimension;

        YMAMediaPredicate(List<String> mimeTypes, int maxDimension) {
            this.mimeTypes = mimeTypes;
            this.maxDimension = maxDimension;
        }

        @Override
        public boolean apply(MediaFile mediaFile) {
            if (!mimeTypes.contains(mediaFile.getMimeType())) {
                return false;
            }

            return mediaFile.getHeight() <= maxDimension;
        }
    }

    /**
     * Compares MIME list positions first; indexOf gives -1 for a type not in the list, so such
     * files sort ahead of known ones, and the predicate then rejects them.
     */
    private static final class YMAMediaComparator implements Comparator<MediaFile> {

        private final List<String> mimeTypes;
        private final int optimalDimension;

        YMAMediaComparator(List<String> mimeTypes, int optimalDimension) {
            this.mimeTypes = mimeTypes;
            this.optimalDimension = optimalDimension;
        }

        @Override
        public int compare(MediaFile oneMediaFile, MediaFile otherMediaFile) {
            int oneTypeIndex = mimeTypes.indexOf(oneMediaFile.getMimeType());
            int otherTypeIndex = mimeTypes.indexOf(otherMediaFile.getMimeType());
            if (oneTypeIndex != otherTypeIndex) {
                return oneTypeIndex - otherTypeIndex;
            }

            // Files whose heights are equally far from the optimal one, such as 600 and 840 around
            // 720, compare as 0; Collections.sort is stable, so they keep the order the SDK gave
            // them.
            if (oneMediaFile.getHeight() != otherMediaFile.getHeight()) {
                int oneDimensionDifference = Math.abs(oneMediaFile.getHeight() - optimalDimension);
                int otherDimensionDifference = Math.abs(otherMediaFile.getHeight() - optimalDimension);

                return oneDimensionDifference - otherDimensionDifference;
            }

            return 0;
        }
    }


}
