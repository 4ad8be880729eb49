/*
 * isYoutubeURL screens addresses. getVideoURL fetches the video info for the id and lists every
 * stream it names. isFormatSupported lets a caller choose among those streams, since getVideoURL
 * itself keeps all formats.
 */
package ru.cn.ad.youtube;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.httpclient.HttpClient;

/**
 * Turns a YouTube page address, as IMA hands it for a YouTube ad, into the video's direct streams
 * from the video info the site serves for it.
 */
public final class YoutubeParser {
    /** Progressive MP4 formats the player can take: 360p (18) and 720p (22). */
    public static boolean isFormatSupported(int formatId) {
        return formatId == 18 || formatId == 22;
    }

    public static boolean isYoutubeURL(String url) {
        if (url == null)
            return false;
        String host = Uri.parse(url).getHost();
        return host != null && (host.endsWith("youtube.com") || host.equals("youtu.be"));
    }

    /** The streams in the order the site lists them; empty when the video or its info is unknown. */
    public static List<YoutubeVideo> getVideoURL(String url) {
        List<YoutubeVideo> videos = new ArrayList<>();
        Uri uri = Uri.parse(url);
        // A short link carries the id as its last path segment, so /abc gives abc. Any other host
        // must carry the id in the v query parameter.
        String videoId = "youtu.be".equals(uri.getHost()) ? uri.getLastPathSegment() : uri.getQueryParameter("v");
        if (videoId == null)
            return videos;

        HttpClient client = new HttpClient();
        try {
            client.sendRequest("https://www.youtube.com/get_video_info?video_id=" + Uri.encode(videoId));
            if (client.getStatusCode() != 200)
                return videos;

            // The info is a query string; its stream map holds one query string per stream.
            String streamMap = Uri.parse("?" + client.getContent()).getQueryParameter("url_encoded_fmt_stream_map");
            if (streamMap == null)
                return videos;
            for (String stream : streamMap.split(",")) {
                Uri fields = Uri.parse("?" + stream);
                String itag = fields.getQueryParameter("itag");
                String address = fields.getQueryParameter("url");
                // Streams that lack itag or url are skipped. A non-numeric itag throws, and the
                // catch below then returns the streams gathered so far.
                if (itag != null && address != null) {
                    videos.add(new YoutubeVideo(new YoutubeVideo.Format(Integer.parseInt(itag)), address));
                }
            }
        } catch (Exception e) {
            Log.w("YoutubeParser", "No video info for " + videoId, e);
        } finally {
            client.close();
        }
        return videos;
    }
}
