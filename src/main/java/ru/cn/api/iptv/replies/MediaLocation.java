/*
 * Mutable holder for one playlist stream: the constructor sets the URL and derives its type from
 * the scheme, IptvLoader fills the other fields from the info line's attributes, and the fields
 * without an attribute there are left for other code to set.
 */
package ru.cn.api.iptv.replies;

import java.util.List;

/**
 * One stream of a channel, as an IPTV playlist lists it.
 */
public class MediaLocation {
    public String location;
    public long channelId;
    public String title;
    public String groupTitle;
    public Type type;
    public Access access = Access.allowed;
    public boolean hasTimeshift;
    public boolean hasRecords;
    /**
     * Crop values default to 100 when the playlist gives no crop-x or crop-y, and access defaults
     * to allowed when it gives no access.
     */
    public int cropX = 100;
    public int cropY = 100;
    public float aspectW;
    public float aspectH;
    public int allowedTill;
    public long territoryId;
    public long contractorId;
    public String sourceUri;
    public long streamId;
    public boolean noAdsPartner;
    public boolean adTargeting;
    public Long timezoneOffset;
    public List<Long> adTags;

    public MediaLocation(String url) {
        location = url;
        type = Type.of(url);
    }

    /**
     * Returns 0 unless both sides are positive, so a missing aspect never divides by zero.
     * Example: 16 and 9 give about 1.78.
     */
    public float getAspectRatio() {
        return aspectW > 0 && aspectH > 0 ? aspectW / aspectH : 0;
    }

    public enum Type {
        undefined,
        http,
        mcastudp,
        magnet;

        static Type of(String url) {
            String scheme = url == null || url.indexOf(':') < 0 ? "" : url.substring(0, url.indexOf(':')).toLowerCase();
            switch (scheme) {
                case "http":
                case "https":
                    return http;
                case "udp":
                case "rtp":
                    return mcastudp;
                case "magnet":
                    return magnet;
                default:
                    return undefined;
            }
        }
    }

    public enum Access {
        allowed,
        denied,
        purchased
    }
}
