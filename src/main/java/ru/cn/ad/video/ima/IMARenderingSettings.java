/*
 * Only records the values IMA passes in, in package-visible fields that other classes in the
 * package can read.
 */
package ru.cn.ad.video.ima;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

import java.util.List;

/**
 * The media types and bitrate IMA may choose ad files by.
 */
class IMARenderingSettings implements AdsRenderingSettings {
    List<String> mimeTypes;
    /**
     * Zero until setBitrateKbps is called.
     */
    int bitrateKbps;

    @Override
    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    @Override
    public void setBitrateKbps(int bitrate) {
        bitrateKbps = bitrate;
    }
}
