/*
 * Playback source of a movie: numeric type plus video id and url.
 */
package ru.cn.api.provider;

public class MovieLocationInfo {
    public int type;
    public String videoId;
    public String videoUrl;
}
