/*
 * Immutable bundle of what a VodPlayer needs to play one video: provider, provider's video id and
 * URL.
 */
package ru.cn.tv.mobile.vod;

public class VodContentInfo {
    public final VodContentProvider provider;
    public final String videoId;
    public final String videoUrl;

    public VodContentInfo(VodContentProvider provider, String videoId, String videoUrl) {
        this.provider = provider;
        this.videoId = videoId;
        this.videoUrl = videoUrl;
    }
}
