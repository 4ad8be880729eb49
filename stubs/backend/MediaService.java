// Stand-in for the contractors' stream servers and the image server. /live/<contractor>/<channel>.m3u8
// is a live HLS window of three 6 s segments moving with the clock, for a channel the contractor's
// playlist (data/iptv.json) carries over http; /records/<contractor>/<telecast>.m3u8 is the record
// of a finished telecast of the last week whose channel has records there (data/locator.json;
// 403 when they are denied), a whole playlist of the telecast's length. Their segments
// (<name>/<n>.ts) are one empty MPEG-TS packet each. /img/<any> is one plain grey placeholder image.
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
    private static final Pattern PATH = Pattern.compile("/(live|records)/(\\w+)/(\\d+)(?:\\.m3u8|/(\\d+)\\.ts)");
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
        String status = live ? (carries(path.group(2), id) ? "allowed" : null) : recordStatus(path.group(2), id, now);
        // A live window's last segment is the one that ended last; a record's segments count from 0.
        long count = status == null ? 0 : live ? 3 : (TvGuideService.duration(id) + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
        long first = live ? now / SEGMENT_SECONDS - count : 0;
        long segment = path.group(4) == null ? first : Long.parseLong(path.group(4));
        if ("denied".equals(status)) {
            Backend.send(exchange, 403, "text/plain", new byte[0]);
        } else if (segment < first || segment >= first + count) {
            Backend.send(exchange, 404, "text/plain", new byte[0]);
        } else if (path.group(4) != null) {
            byte[] packet = new byte[188];
            Arrays.fill(packet, (byte) 0xFF);
            packet[0] = 0x47;
            packet[1] = 0x1F;
            packet[3] = 0x10;
            Backend.send(exchange, 200, "video/mp2t", packet);
        } else {
            long start = live ? first * SEGMENT_SECONDS : TvGuideService.start(id);
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first)
                    .append(live ? "" : "\n#EXT-X-PLAYLIST-TYPE:VOD")
                    .append("\n#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochSecond(start)).append('\n');
            for (long i = first; i < first + count; i++) {
                playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(id).append('/').append(i).append(".ts\n");
            }
            playlist.append(live ? "" : "#EXT-X-ENDLIST\n");
            Backend.send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
        }
    }

    /** Whether the contractor's playlist carries the channel as an http stream. */
    private boolean carries(String contractor, long channelId) {
        for (JsonElement element : iptv.has(contractor) ? iptv.getAsJsonArray(contractor) : new JsonArray()) {
            JsonObject channel = element.getAsJsonObject();
            if (channel.has("channelId") && channel.get("channelId").getAsLong() == channelId && !channel.has("scheme")) {
                return true;
            }
        }
        return false;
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
