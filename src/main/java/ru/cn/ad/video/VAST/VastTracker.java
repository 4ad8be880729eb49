/*
 * Fires tracking requests for every parser in a VAST wrapper chain, so each wrapper and the final
 * ad receive click, error, event and impression pings. The parser list is kept by reference, so
 * parsers the adapter adds after construction are pinged too. Each request is sent asynchronously
 * and nothing waits for its result; empty URLs are skipped.
 */
package ru.cn.ad.video.VAST;

import android.util.Log;

import java.util.List;

import ru.dorvolio.ads_core.VASTUtils;
import ru.dorvolio.ads_core.vast.Tracker;
import ru.dorvolio.ads_core.vast.VastParser;
import ru.dorvolio.ads_core.vast.utils.UriUtil;
import ru.dorvolio.httpclient.HttpClient;

public class VastTracker implements Tracker {
    private final List<VastParser> parsers;
    private final String userAgent;

    public VastTracker(List<VastParser> p, String userAgentString) {
        parsers = p;
        userAgent = userAgentString;
    }

    @Override
    public void trackClick() {
        List<String> clicks;

        for (VastParser p : parsers) {
            clicks = p.getClickTrackingUrls();

            for (String click : clicks) {
                if (click.length() > 0) {
                    Log.d("VastTracker", "Track clicking url " + click);
                    HttpClient.sendRequestAsync(click, userAgent);
                }
            }
        }
    }

    @Override
    public void trackError(int errorCode) {
        // Code 303 uses each parser's VAST-level error URI and every other code its ad-level error
        // URI; in both cases the code is put into the template and the result is resolved against
        // that parser's base URI, so relative URIs work.
        for (VastParser p : parsers) {
            String errorUri;
            if (errorCode != 303) {
                errorUri = p.getErrorUri();
                if (errorUri != null) {
                    errorUri = VASTUtils.resolveErrorUri(errorUri, errorCode);
                    errorUri = UriUtil.resolve(p.getBaseUri(), errorUri);

                    Log.d("VastTracker", "Track error " + errorCode + " by URL " + errorUri);

                    HttpClient.sendRequestAsync(errorUri, userAgent);
                }
            } else {
                errorUri = p.getVastErrorUri();
                if (errorUri != null) {
                    errorUri = VASTUtils.resolveErrorUri(errorUri, errorCode);
                    errorUri = UriUtil.resolve(p.getBaseUri(), errorUri);

                    Log.d("VastTracker", "Track VAST error " + errorCode + " by URL " + errorUri);

                    HttpClient.sendRequestAsync(errorUri, userAgent);
                }
            }
        }
    }

    @Override
    public void trackEvent(String event) {
        List<String> urls;

        for (VastParser p : parsers) {
            urls = p.getEventTrackingUrls(event);

            // Parsers that return no list for this event are skipped, so the remaining ones are
            // still pinged.
            if (urls == null)
                continue;

            for (String url : urls) {
                if (url.length() > 0) {
                    Log.d("VastTracker", "Track event '" + event + "' by url " + url);
                    HttpClient.sendRequestAsync(url, userAgent);
                }
            }
        }
    }

    @Override
    public void trackImpression() {
        List<String> imps;
        for (VastParser p : parsers) {
            imps = p.getImpressionTrackerUrls();

            for (String imp : imps) {
                if (imp.length() > 0) {
                    Log.d("VastTracker", "Track impression url " + imp);
                    HttpClient.sendRequestAsync(imp, userAgent);
                }
            }
        }
    }
}
