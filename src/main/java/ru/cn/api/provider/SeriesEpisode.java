/*
 * One episode row; duration is boxed so it can be absent.
 */
package ru.cn.api.provider;

public class SeriesEpisode {
    public long episodeId;
    public String title;
    public String pictureUrl;
    public Long duration;
    public int episodeNumber;
}
