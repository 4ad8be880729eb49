/*
 * Downloads an extended M3U playlist over HTTP and turns it into a list of MediaLocation objects.
 * getChannels and getUserChannels choose the HTTP client and the caching, and download() fetches
 * the text. parse() walks the text line by line and pairs each #EXTINF info line with the URL line
 * after it, and location() reads that info line's title and key="value" attributes into fields.
 * Failures surface as IOException, BaseAPI.ParseException or M3UParserException with a line
 * number.
 */
package ru.cn.api.iptv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import ru.cn.api.BaseAPI;
import ru.cn.api.ServiceLocator;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.registry.replies.Service;

/**
 * Downloads extended M3U playlists and reads them into media locations.
 */
public class IptvLoader {
    /**
     * Matches an attribute such as group-title="News". Group 1 is the name, made of word
     * characters and hyphens; group 2 is the value up to the next quote and may be empty.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /**
     * Finds the comma that separates the attributes from the title and skips commas inside quoted
     * values. Example: in #EXTINF:-1 group-title="A,B",News the quote toggles quoted on and off
     * around A,B, so the first comma is skipped and the index of the comma before News is
     * returned. Returns -1 when no comma lies outside quotes.
     */
    private static int titleComma(String info) {
        boolean quoted = false;
        for (int i = 0; i < info.length(); i++) {
            char c = info.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    public static List<MediaLocation> getChannels(Service service, boolean ignoreCache) throws Exception {
        // A user's playlist is a service of no contractor, fetched without any account's token.
        long contractorId = service.getContractorId();
        return parse(download(service.getLocation(), ignoreCache,
                contractorId > 0 ? ServiceLocator.callFactory(contractorId) : ServiceLocator.httpClient()));
    }

    public static List<MediaLocation> getUserChannels(String location) throws Exception {
        // A user playlist is always fetched with no-cache, so the HTTP cache does not answer with
        // a stored copy.
        return parse(download(location, true, ServiceLocator.httpClient()));
    }

    /**
     * Blocking call. A non-success status becomes an IOException naming the code and the URL, and
     * try-with-resources closes the response on every path.
     */
    private static String download(String location, boolean ignoreCache, Call.Factory calls) throws IOException {
        Request.Builder request = new Request.Builder().url(location);
        if (ignoreCache) {
            request.header("Cache-Control", "no-cache");
        }
        try (Response response = calls.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + location);
            }
            return response.body().string();
        }
    }

    static List<MediaLocation> parse(String playlist) throws M3UParserException, BaseAPI.ParseException {
        // Splits on LF or CRLF so either line ending reads the same; trim() below also drops
        // surrounding spaces.
        String[] lines = playlist.split("\r?\n");
        // The first line must start with #EXTM3U after trimming, or the whole text is rejected. An
        // empty string splits into one empty line and fails here.
        if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) {
            throw new BaseAPI.ParseException("Not an M3U playlist");
        }

        List<MediaLocation> result = new ArrayList<>();
        String info = null;
        int infoLine = 0;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            // An info line applies to the next URL line. A second #EXTINF before any URL replaces
            // the first, and an info line without a title comma is rejected at once.
            if (line.startsWith("#EXTINF:")) {
                info = line;
                infoLine = i;
                if (titleComma(info) < 0) {
                    throw new M3UParserException(i, "no title");
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    result.add(location(line, info));
                } catch (IllegalArgumentException e) {
                    // A badly formed attribute value, such as a non-numeric channel-id or an
                    // unknown access name, throws an IllegalArgumentException
                    // (NumberFormatException extends it). The error is reported against the info
                    // line, not the URL line.
                    throw new M3UParserException(infoLine, e.getMessage());
                }
                // Clears the info so it is not reused. A URL without an info line of its own gets
                // a MediaLocation holding only its URL and type.
                info = null;
            }
        }
        return result;
    }

    private static MediaLocation location(String url, String info) {
        MediaLocation location = new MediaLocation(url);
        if (info == null) {
            return location;
        }
        // Everything after the title comma, trimmed, becomes the title. parse() has already
        // checked that the comma exists, so the index here is never -1.
        location.title = info.substring(titleComma(info) + 1).trim();
        Matcher matcher = ATTRIBUTE.matcher(info);
        // Unknown attribute names are ignored, and a repeated name keeps its last value.
        while (matcher.find()) {
            String value = matcher.group(2);
            switch (matcher.group(1)) {
                case "channel-id": location.channelId = Long.parseLong(value); break;
                case "group-title": location.groupTitle = value; break;
                // valueOf needs the exact lower-case constant name, such as allowed. Anything else
                // throws and fails the parse.
                case "access": location.access = MediaLocation.Access.valueOf(value); break;
                // Flags are true only for the exact value 1, so any other value, including true,
                // sets false.
                case "timeshift": location.hasTimeshift = "1".equals(value); break;
                case "records": location.hasRecords = "1".equals(value); break;
                case "crop-x": location.cropX = Integer.parseInt(value); break;
                case "crop-y": location.cropY = Integer.parseInt(value); break;
                case "aspect-w": location.aspectW = Float.parseFloat(value); break;
                case "aspect-h": location.aspectH = Float.parseFloat(value); break;
                case "allowed-till": location.allowedTill = Integer.parseInt(value); break;
                case "territory-id": location.territoryId = Long.parseLong(value); break;
                case "stream-id": location.streamId = Long.parseLong(value); break;
                case "ad-targeting": location.adTargeting = "1".equals(value); break;
                default: break;
            }
        }
        return location;
    }
}
