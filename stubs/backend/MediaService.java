// Stand-in for the contractors' stream servers, the UDP proxy and the image server.
// /live/<contractor>/<channel>.m3u8 is a live HLS window of three 6 s segments moving with the
// clock, for a channel the contractor's playlist (data/iptv.json) carries over http; /records/<contractor>/<telecast>.m3u8 is the record
// of a finished telecast of the last week whose channel has records there (data/locator.json;
// 403 when they are denied), a whole playlist of the telecast's length. Their segments
// (<name>/<n>.ts) are one empty MPEG-TS packet each. A live channel with "variants" in its data is an
// HLS master playlist: a video variant per size (<name>/v<k>.m3u8), an audio rendition per "audio"
// language (a<k>) and a subtitle rendition per "subtitles" language (s<k>, whose segments are empty
// WebVTT), each the same live window. /udp/<group>:<port> stands in for the UDP-to-HTTP proxy
// (udpxy) of the user's network: the multicast channel of data/iptv.json at that group, as an
// MPEG-TS stream. /img/<any> is one plain grey placeholder image.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class MediaService {
    private static final int SEGMENT_SECONDS = 6;
    private static final Pattern PATH = Pattern.compile("/(live|records)/(\\w+)/(\\d+)(?:\\.m3u8|/(\\d+)\\.(?:ts|vtt)|/([vas])(\\d+)\\.m3u8)");
    private static final Pattern UDP = Pattern.compile("/udp/239\\.0\\.0\\.(\\d+):1234");
    private final JsonObject iptv;
    private final JsonObject locator;
    private final byte[] image;

    MediaService(HttpServer server) throws IOException {
        TvGuideService.guide();
        iptv = TvGuideService.json("iptv.json");
        locator = TvGuideService.json("locator.json");
        BufferedImage placeholder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[16 * 16];
        Arrays.fill(grey, 0x808080);
        placeholder.setRGB(0, 0, 16, 16, grey, 0, 16);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(placeholder, "png", png);
        image = png.toByteArray();
        server.createContext("/live/", this::stream);
        server.createContext("/records/", this::stream);
        server.createContext("/udp/", this::udp);
        server.createContext("/img/", exchange -> Backend.send(exchange, 200, "image/png", image));
    }

    private void stream(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            Backend.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long id = Long.parseLong(path.group(3));
        long now = System.currentTimeMillis() / 1000;
        boolean live = path.group(1).equals("live");
        JsonObject channel = live ? channel(path.group(2), id) : null;
        String status = live ? (channel != null && renditionOf(channel, path) ? "allowed" : null) : recordStatus(path.group(2), id, now);
        // A live window's last segment is the one that ended last; a record's segments count from 0.
        long count = status == null ? 0 : live ? 3 : (TvGuideService.duration(id) + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
        long first = live ? now / SEGMENT_SECONDS - count : 0;
        long segment = path.group(4) == null ? first : Long.parseLong(path.group(4));
        if ("denied".equals(status)) {
            Backend.send(exchange, 403, "text/plain", new byte[0]);
        } else if (segment < first || segment >= first + count) {
            Backend.send(exchange, 404, "text/plain", new byte[0]);
        } else if (path.group(4) != null && path.group(0).endsWith(".vtt")) {
            Backend.send(exchange, 200, "text/vtt", "WEBVTT\n");
        } else if (path.group(4) != null) {
            Backend.send(exchange, 200, "video/mp2t", packets(1));
        } else if (channel != null && channel.has("variants") && path.group(5) == null) {
            Backend.send(exchange, 200, "application/vnd.apple.mpegurl", master(channel, id));
        } else {
            long start = live ? first * SEGMENT_SECONDS : TvGuideService.start(id);
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first)
                    .append(live ? "" : "\n#EXT-X-PLAYLIST-TYPE:VOD")
                    .append("\n#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochSecond(start)).append('\n');
            for (long i = first; i < first + count; i++) {
                playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(path.group(5) == null ? id + "/" : "")
                        .append(i).append("s".equals(path.group(5)) ? ".vtt\n" : ".ts\n");
            }
            playlist.append(live ? "" : "#EXT-X-ENDLIST\n");
            Backend.send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
        }
    }

    /** The channel the contractor's playlist carries as an http stream, or null. */
    private JsonObject channel(String contractor, long channelId) {
        for (JsonElement element : iptv.has(contractor) ? iptv.getAsJsonArray(contractor) : new JsonArray()) {
            JsonObject channel = element.getAsJsonObject();
            if (channel.has("channelId") && channel.get("channelId").getAsLong() == channelId && !channel.has("scheme")) {
                return channel;
            }
        }
        return null;
    }

    /** Whether the path names the channel's stream, or a variant or rendition its master lists. */
    private static boolean renditionOf(JsonObject channel, Matcher path) {
        String list = path.group(5) == null ? null : path.group(5).equals("v") ? "variants" : path.group(5).equals("a") ? "audio" : "subtitles";
        return list == null || channel.has(list) && Integer.parseInt(path.group(6)) < channel.getAsJsonArray(list).size();
    }

    /** The master playlist of a channel with variants: its sizes, audio languages and subtitle languages. */
    private static String master(JsonObject channel, long id) {
        StringBuilder master = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (String list : new String[]{"audio", "subtitles"}) {
            JsonArray languages = channel.has(list) ? channel.getAsJsonArray(list) : new JsonArray();
            for (int k = 0; k < languages.size(); k++) {
                String language = languages.get(k).getAsString();
                master.append("#EXT-X-MEDIA:TYPE=").append(list.equals("audio") ? "AUDIO" : "SUBTITLES").append(",GROUP-ID=\"").append(list)
                        .append("\",LANGUAGE=\"").append(language).append("\",NAME=\"").append(language).append(k == 0 ? "\",DEFAULT=YES" : "\"")
                        .append(",URI=\"").append(id).append('/').append(list.charAt(0)).append(k).append(".m3u8\"\n");
            }
        }
        JsonArray variants = channel.getAsJsonArray("variants");
        for (int k = 0; k < variants.size(); k++) {
            int width = variants.get(k).getAsJsonArray().get(0).getAsInt(), height = variants.get(k).getAsJsonArray().get(1).getAsInt();
            master.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(width * height * 2).append(",RESOLUTION=").append(width).append('x').append(height)
                    .append(channel.has("audio") ? ",AUDIO=\"audio\"" : "").append(channel.has("subtitles") ? ",SUBTITLES=\"subtitles\"" : "")
                    .append('\n').append(id).append("/v").append(k).append(".m3u8\n");
        }
        return master.toString();
    }

    /** As udpxy relays a multicast group: a stretch of the stream of the udp channel carried at that group. */
    private void udp(HttpExchange exchange) throws IOException {
        Matcher path = UDP.matcher(exchange.getRequestURI().getPath());
        for (String contractor : path.matches() ? iptv.keySet() : new JsonObject().keySet()) {
            for (JsonElement element : iptv.getAsJsonArray(contractor)) {
                JsonObject channel = element.getAsJsonObject();
                // The playlist gives a channel the group 239.0.0.<id % 256>.
                if (channel.has("channelId") && channel.get("channelId").getAsLong() % 256 == Long.parseLong(path.group(1))
                        && channel.has("scheme") && channel.get("scheme").getAsString().equals("udp")) {
                    // Unlike udpxy, which keeps relaying the multicast group it has joined for as
                    // long as the client reads, this handler answers with one fixed body of 1000
                    // empty packets (188 * 1000 = 188,000 bytes) and returns.
                    Backend.send(exchange, 200, "video/mp2t", packets(1000));
                    return;
                }
            }
        }
        Backend.send(exchange, 404, "text/plain", new byte[0]);
    }

    /** Empty MPEG-TS packets (null PID). */
    static byte[] packets(int count) {
        byte[] packets = new byte[188 * count];
        Arrays.fill(packets, (byte) 0xFF);
        for (int i = 0; i < packets.length; i += 188) {
            packets[i] = 0x47;
            packets[i + 1] = 0x1F;
            packets[i + 3] = 0x10;
        }
        return packets;
    }

    /** The record status of a finished telecast of the last week on the contractor's channel, or null. */
    private String recordStatus(String contractor, long telecastId, long now) {
        JsonObject telecast = TvGuideService.telecast(telecastId, "", TvGuideService.BROADCAST_OFFSET);
        if (telecast == null || !locator.has(contractor)) {
            return null;
        }
        long start = TvGuideService.start(telecastId);
        JsonElement status = locator.getAsJsonObject(contractor).getAsJsonObject("records")
                .get(telecast.getAsJsonObject("channel").get("channelId").getAsString());
        return status != null && start + TvGuideService.duration(telecastId) < now && start > now - 7 * 86400 ? status.getAsString() : null;
    }
}
