/*
 * Resolves a VAST tag, following wrapper responses, into one playable ad, then plays it through a
 * presenter and reports progress. getVastResult fetches and parses each response and puts its
 * parser at the front of the shared parsers list. It recurses into each wrapper's ad tag until an
 * inline ad fills videoAdInfo. The same list feeds a VastTracker, so later tracking calls reach
 * every response in the chain, while errors and key playback events also go to the ad reporter.
 * parsers must be set before getVastResult runs, and show needs a loaded videoAdInfo.
 */
package ru.cn.ad.video.VAST;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.cn.ad.video.AdvertisementException;
import ru.cn.ad.video.VideoAdAdapter;
import ru.cn.ad.video.ui.VastPresenter;
import ru.cn.utils.Logger;
import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.AdReporter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.ads_core.Predicate;
import ru.dorvolio.ads_core.Versions;
import ru.dorvolio.ads_core.vast.MediaComparator;
import ru.dorvolio.ads_core.vast.MediaFile;
import ru.dorvolio.ads_core.vast.MediaPredicate;
import ru.dorvolio.ads_core.vast.SkipOffset;
import ru.dorvolio.ads_core.vast.Tracker;
import ru.dorvolio.ads_core.vast.VASTParseException;
import ru.dorvolio.ads_core.vast.VastParser;
import ru.dorvolio.httpclient.HttpClient;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public abstract class VastBaseAdapter extends VideoAdAdapter implements Tracker, VastPresenter.PresenterListener {
    protected final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Parsers of the current wrapper chain, newest first: index 0 is the last response fetched,
     * and the end of the list is the first.
     */
    protected List<VastParser> parsers;

    public VideoAdInfo videoAdInfo;
    private Tracker tracker;
    private VastPresenter presenter;
    /**
     * Shared by all instances and built once from the first adapter's context; tags, wrappers and
     * tracking requests are sent with it.
     */
    protected static String defaultUserAgent;

    public VastBaseAdapter(Context context, AdSystem adSystem) {
        super(context, adSystem);
        if (defaultUserAgent == null) {
            defaultUserAgent = Utils.getOSString() + " " + Utils.getDeviceTypeString(context) + " " + Utils.getDeviceString();
        }
    }

    @Override
    public void trackError(int errorCode) {
        // Every code reaches the tracker, but codes 303 and 301 are not sent to the reporter.
        tracker.trackError(errorCode);
        Map<String, String> params = new LinkedHashMap<>();

        if (errorCode != 303 && errorCode != 301) {
            if (errorCode == 403) {
                // For 403 the media files of the newest parser are listed and their non-empty
                // types joined with commas, so two files typed video/mp4 and video/webm give
                // mime=video/mp4,video/webm.
                List<MediaFile> mediaFiles = parsers.get(0).getMediaFiles();

                List<String> mimes = new ArrayList<>();
                if (mediaFiles != null) {
                    for (MediaFile file : mediaFiles) {
                        if (file.type != null && file.type.length() > 0) {
                            mimes.add(file.type);
                        }
                    }
                }

                if (mimes.size() > 0) {
                    String mime = TextUtils.join(",", mimes);
                    params.put("mime", mime);
                }
            }

            // Ad info is null when the error happens before an inline ad is reached, so it is
            // checked before its fields are read.
            if (videoAdInfo != null) {
                if (videoAdInfo.videoUri != null) {
                    params.put("ad_url", videoAdInfo.videoUri);
                }
                if (videoAdInfo.adSystem != null) {
                    params.put("ad_system", videoAdInfo.adSystem);
                }
                if (videoAdInfo.bannerId != null) {
                    params.put("ad_id", videoAdInfo.bannerId);
                }
                if (videoAdInfo.creativeId != null) {
                    params.put("creative_id", videoAdInfo.creativeId);
                }
            }
            reportError(errorType(errorCode), "VASTError", errorCode, params);
        }
    }

    /**
     * Codes 400, 401, 402 and 405 count as playback errors; every other code, including the 0 and
     * 900 used in getVastResult, counts as a loading error.
     */
    private AdReporter.Error errorType(int errorCode) {
        switch (errorCode) {
            case 400:
            case 401:
            case 402:
            case 405:
                return AdReporter.Error.PLAYBACK;
            default:
                return AdReporter.Error.LOADING;
        }
    }

    /**
     * Builds the properties attached to reported events, so videoAdInfo must already be set; the
     * video URL is added only for start, so clicks, which pass null, never carry it.
     */
    private Map<String, String> getStatMessage(String event) {
        Map<String, String> props = new LinkedHashMap<>();
        if (videoAdInfo.bannerId != null) {
            props.put("banner_id", videoAdInfo.bannerId);
        }
        if (videoAdInfo.bannerTitle != null) {
            props.put("banner_title", videoAdInfo.bannerTitle);
        }
        if (videoAdInfo.creativeId != null) {
            props.put("creative_id", videoAdInfo.creativeId);
        }
        if (videoAdInfo.adSystem != null) {
            props.put("ad_system", videoAdInfo.adSystem);
        }

        if ("start".equals(event) && videoAdInfo.videoUri != null) {
            props.put("url", videoAdInfo.videoUri);
        }

        return props;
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
        stop();
    }

    /**
     * Fetches one VAST response and either recurses into its wrapper or fills videoAdInfo from an
     * inline ad, returning the ad info or null on any failure; it blocks on network I/O, so it
     * runs off the main thread.
     */
    protected VideoAdInfo getVastResult(String vastUrl) {
        Log.d(LOG_TAG, "Send request to " + vastUrl);

        // Each step makes a fresh tracker around the same list, so the tracker sees the parsers
        // added below.
        tracker = new VastTracker(parsers, defaultUserAgent);

        VastParser parser = null;

        HttpClient.Builder builder = new HttpClient.Builder();
        // Each request in the chain gets its own 3 s connect and 5 s read timeout.
        builder.setConnectionTimeoutMillis(3000L);
        builder.setSocketTimeoutMillis(5000L);
        HttpClient httpClient = builder.build();
        httpClient.setUserAgent(defaultUserAgent);

        try {
            httpClient.sendRequest(vastUrl);
            int status = httpClient.getStatusCode();
            // An empty 204 reply is tracked as 303; any other status except 200 is logged and
            // tracked as 900.
            if (status == 204) {
                trackError(303);
                return null;
            } else if (status != 200) {
                Logger.logException(new AdvertisementException("Unexpected Http code " + status + " url — " + vastUrl));
                trackError(900);
                return null;
            } else {
                Reader reader = httpClient.getContentReader();
                parser = new VastParser(new BufferedReader(reader), vastUrl);
            }
        } catch (SocketTimeoutException e) {
            Log.d(LOG_TAG, "Timeout error", e);
            // Code 301 is tracked only when an earlier wrapper led here; a timeout on the first
            // tag is only logged.
            if (parsers.size() > 0) {
                trackError(301);
            }
        } catch (IOException e) {
            // Other network errors track nothing and leave parser null, so the method returns null
            // below.
            Log.d(LOG_TAG, "Network error", e);
        } catch (VASTParseException e) {
            Logger.i(LOG_TAG, "Parsing VAST URL " + vastUrl + " from adv system " + adSystem.id);
            Logger.logException(e);
            trackError(e.code);
            Log.d(LOG_TAG, "Vast parsing ", e);
        } catch (Exception e) {
            Logger.logException(new AdvertisementException("Unexpected error ", e));
            trackError(0);
        } finally {
            httpClient.close();
        }

        if (parser == null) {
            return null;
        } else {
            // Inserting at the front keeps the response being handled at index 0, where trackError
            // looks for media files.
            parsers.add(0, parser);
            if (parser.hasWrapper()) {
                // Too many nested wrappers
                if (parsers.size() >= 4) {
                    trackError(302);
                    return null;
                }
                Log.d(LOG_TAG, "Find wrapper");
                String adTagUri = parser.getVastAdTagUri();
                // A wrapper without an ad tag URI ends the load with null and tracks no error.
                if (adTagUri != null) {
                    return getVastResult(adTagUri);
                }
            } else {
                VastParser first = parsers.get(0);

                videoAdInfo = new VideoAdInfo();
                videoAdInfo.adSystem = first.getAdSystem();
                videoAdInfo.bannerId = first.getBannerId();
                videoAdInfo.creativeId = first.getCreativeId();

                // For responses whose version compares below 3.0, a fixed 5 second time-based skip
                // replaces the parser's own offset.
                if (Versions.compare(parser.getVastVersion(), "3.0") < 0) {
                    videoAdInfo.skipOffset = new SkipOffset(SkipOffset.SkipType.SkipTypeTime, 5.0F);
                } else {
                    videoAdInfo.skipOffset = parser.getSkipOffset();
                }

                // The loop runs from the inline ad out to the first wrapper and keeps the last
                // non-empty title, so the outermost response that has a title wins.
                for (VastParser p : parsers) {
                    if (p.getAdTitle() != null && p.getAdTitle().length() > 0) {
                        videoAdInfo.bannerTitle = p.getAdTitle();
                    }
                }
                List<MediaFile> mediaFiles = parser.getMediaFiles();
                // videoAdInfo stays set here but without a video URI, which VastAdapter treats as
                // failure; 303 is tracked only when wrappers led here.
                if (mediaFiles == null) {
                    if (parsers.size() > 1) {
                        trackError(303);
                    }
                    return null;
                } else {
                    // Files are ordered by the comparator, using the default MIME types and the
                    // optimal dimension, and the first file the max-dimension predicate accepts is
                    // chosen; if none passes, 403 reports the offered MIME types.
                    Collections.sort(mediaFiles, new MediaComparator(MediaPredicate.DEFAULT_MIME_TYPES, optimalVideoDimension));
                    Predicate<MediaFile> predicate = new MediaPredicate(maxVideoDimension);
                    MediaFile uri = null;
                    for (MediaFile file : mediaFiles) {
                        if (predicate.apply(file)) {
                            uri = file;
                            break;
                        }
                    }

                    if (uri == null) {
                        trackError(403);
                        return null;
                    }

                    videoAdInfo.videoUri = uri.mediaFileUrl;

                    String clickUrl = parser.getClickThroughUrl();

                    if (clickUrl != null && !clickUrl.startsWith("http://") && !clickUrl.startsWith("https://")) {
                        clickUrl = "http://" + clickUrl;
                    }

                    videoAdInfo.adOwnerUri = clickUrl;

                    return videoAdInfo;
                }
            }
        }

        return null;
    }

    @Override
    public void show() {
        // The presenter is built on the first show and reused until stop clears it; videoAdInfo
        // must be loaded by then.
        if (presenter == null) {
            presenter = new VastPresenter(getRenderingSettings(),
                    videoAdInfo.videoUri, this, this);
            presenter.setSkipOffset(videoAdInfo.skipOffset);
            presenter.setAdClickUri(videoAdInfo.adOwnerUri);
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
        tracker.trackClick();
        reportEvent(AdvEvent.ADV_EVENT_CLICK, getStatMessage(null));
    }

    @Override
    public void trackEvent(String eventType) {
        tracker.trackEvent(eventType);

        AdvEvent event = null;

        int eventTypeInt = -1;
        // Event names map to AdvEvent in two steps; any name outside these six still reaches the
        // tracker above but is not reported.
        switch (eventType) {
            case "start":
                eventTypeInt = 0;
                break;
            case "firstQuartile":
                eventTypeInt = 1;
                break;
            case "midpoint":
                eventTypeInt = 2;
                break;
            case "thirdQuartile":
                eventTypeInt = 3;
                break;
            case "complete":
                eventTypeInt = 4;
                break;
            case "skip":
                eventTypeInt = 5;
                break;
        }

        switch (eventTypeInt) {
            case 0:
                event = AdvEvent.ADV_EVENT_START;
                break;
            case 1:
                event = AdvEvent.ADV_EVENT_FIRST_QUARTILE;
                break;
            case 2:
                event = AdvEvent.ADV_EVENT_MIDPOINT;
                break;
            case 3:
                event = AdvEvent.ADV_EVENT_THIRD_QUARTILE;
                break;
            case 4:
                event = AdvEvent.ADV_EVENT_COMPLETE;
                break;
            case 5:
                event = AdvEvent.ADV_EVENT_SKIP;
                break;
        }
        if (event != null) {
            reportEvent(event, getStatMessage(eventType));
        }
    }

    @Override
    public void trackImpression() {
        tracker.trackImpression();
    }

    /**
     * Result of a successful load; fields without modifiers can only be set and read within this
     * package, while adSystem and videoUri are public.
     */
    public final static class VideoAdInfo {
        public String adSystem;
        SkipOffset skipOffset;
        String bannerId;
        String bannerTitle;
        String creativeId;
        public String videoUri;
        String adOwnerUri;
    }
}
