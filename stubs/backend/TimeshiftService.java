// Stand-in for the stream servers' timeshift: /timeshift/seek?stream=<live location>&offset=<s>
// (or &startover=1) answers {"source": <shifted playlist>, "offset": <s>} for offsets up to the 24 h
// the server keeps; start-over goes back to the start of the channel's current programme in the
// guide data (tvguide.json). /timeshift/play.m3u8?stream=..&offset=.. is that shifted live playlist,
// its program date the wall clock less the offset; its segments (seg-<n>.ts, of the last 24 h) are one
// empty MPEG-TS packet each.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TimeshiftService {
    private static final int DEPTH_SECONDS = 86400;
    private static final Pattern SEGMENT = Pattern.compile("/timeshift/seg-(\\d+)\\.ts");
    /** The guide's templates are in broadcast time, UTC+3. */
    private static final ZoneOffset BROADCAST_ZONE = ZoneOffset.ofHours(3);

    TimeshiftService(HttpServer server) {
        server.createContext("/timeshift/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher segment = SEGMENT.matcher(exchange.getRequestURI().getPath());
        long segmentNow = System.currentTimeMillis() / 6000;
        if (segment.matches()) {
            long n = Long.parseLong(segment.group(1));
            boolean kept = n <= segmentNow && n > segmentNow - DEPTH_SECONDS / 6;
            Backend.send(exchange, kept ? 200 : 404, "video/mp2t", kept ? MediaService.packets(1) : new byte[0]);
            return;
        }
        Map<String, String> query = Backend.query(exchange);
        String stream = query.get("stream");
        long now = System.currentTimeMillis() / 1000;
        long offset = -1;
        if (stream != null && "1".equals(query.get("startover"))) {
            offset = secondsSinceProgrammeStart(stream, now);
        } else if (stream != null && query.containsKey("offset")) {
            offset = Long.parseLong(query.get("offset"));
        }
        if (offset <= 0 || offset > DEPTH_SECONDS) {
            Backend.send(exchange, 404, "text/plain", "");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/timeshift/";
        if (exchange.getRequestURI().getPath().endsWith("/play.m3u8")) {
            String start = Instant.ofEpochSecond(now - offset).toString();
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:")
                    .append((now - offset) / 6).append("\n#EXT-X-PROGRAM-DATE-TIME:").append(start).append('\n');
            for (int i = 0; i < 3; i++) {
                playlist.append("#EXTINF:6.0,\nseg-").append((now - offset) / 6 + i).append(".ts\n");
            }
            Backend.send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("source", base + "play.m3u8?stream=" + URLEncoder.encode(stream, "UTF-8") + "&offset=" + offset);
        reply.addProperty("offset", offset);
        Backend.sendJson(exchange, 200, reply.toString());
    }

    /** -1 when the channel (the stream's file name) has no programme in the guide data. */
    private static long secondsSinceProgrammeStart(String stream, long now) throws IOException {
        String guideText = Backend.data("tvguide.json");
        String name = stream.substring(stream.lastIndexOf('/') + 1).replaceFirst("\\..*$", "");
        if (guideText == null || !name.matches("\\d+")) {
            return -1;
        }
        JsonObject guide = JsonParser.parseString(guideText).getAsJsonObject();
        for (JsonElement element : guide.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (channel.get("channelId").getAsLong() != Long.parseLong(name) || !channel.has("template")) {
                continue;
            }
            int nowOfDay = Instant.ofEpochSecond(now).atOffset(BROADCAST_ZONE).toLocalTime().toSecondOfDay();
            int start = -1;
            for (JsonElement entry : guide.getAsJsonObject("templates").getAsJsonArray(channel.get("template").getAsString())) {
                int entryStart = LocalTime.parse(((JsonArray) entry).get(0).getAsString()).toSecondOfDay();
                if (entryStart <= nowOfDay) {
                    start = Math.max(start, entryStart);
                }
            }
            return start < 0 ? -1 : nowOfDay - start;
        }
        return -1;
    }
}
