/*
 * Builds the JSON body of an ad request for one numbered site and the URL to send it to. The
 * constructor stores the site id in a Site block. toJson serializes the request object's instance
 * fields with Gson, so the payload is that Site block: its id and two fixed type codes.
 * getRequestUrl reuses the same id to form the endpoint.
 */
package ru.cn.ad.video.Wapstart;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.httpclient.HttpClient;

class WapStartRequest {

    private static String wapStartUrl = "http://=";
    private Site site;

    /**
     * Appends the site id and a .json suffix to the base URL, so site 42 gives the base followed
     * by "42.json". Needs the constructor to have set site first.
     */
    public String getRequestUrl() {
        return wapStartUrl + String.valueOf(site.id) + ".json";
    }

    public WapStartRequest(Context context, int siteId, String userAgent) {
        new Impression();
        new Device(context, userAgent);
        site = new Site(siteId);
    }

    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        // Static fields (such as the request URL) are not part of the payload
        builder.excludeFieldsWithModifiers(Modifier.STATIC);
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    class Impression {
        List<Video> video = new ArrayList<>();

        Impression() {
            // One in-stream, skippable video slot with a maxduration of 60; vtype holds 2, the
            // code of VideoType.IN_STREAM.
            video.add(new Video(60, true, VideoType.IN_STREAM));
        }

        class Video {
            @SerializedName("maxduration")
            int maxDuration;

            @SerializedName("canskip")
            Boolean canSkip;

            @SerializedName("vtype")
            int vType;

            Video(int maxDuration, boolean canSkip, VideoType vType) {
                this.maxDuration = maxDuration;
                this.canSkip = canSkip;
                this.vType = vType.getValue();
            }
        }
    }

    class Device {
        Device(Context context, String userAgent) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                // The advertising id is read only when the user has not limited ad tracking. Any
                // exception from the lookup is caught and printed, so the constructor still
                // completes.
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    adInfo.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpClient.defaultUserAgent();
        }
    }

    class Site {
        @SerializedName("ictype")
        int icType = 3;

        @SerializedName("ctype")
        int cType = 8;

        @SerializedName("id")
        int id;

        public Site(int id) {
            this.id = id;
        }
    }

    enum VideoType {
        /**
         * Video stores and serializes these int codes, not the enum names.
         */
        INTERSTITIAL(1), IN_STREAM(2);

        private final int value;

        VideoType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }
}
