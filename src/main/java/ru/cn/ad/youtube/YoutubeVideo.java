/*
 * A value object created only by YoutubeParser, through package-private constructors.
 */
package ru.cn.ad.youtube;

/**
 * One stream of a YouTube video: its format and direct address.
 */
public class YoutubeVideo {
    public final Format format;
    public final String videoURL;

    YoutubeVideo(Format format, String videoURL) {
        this.format = format;
        this.videoURL = videoURL;
    }

    public static class Format {
        /** YouTube's format number (itag). */
        public final int id;

        /**
         * Callers test this id with YoutubeParser.isFormatSupported.
         */
        Format(int id) {
            this.id = id;
        }
    }
}
