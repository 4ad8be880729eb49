// Stand-in for the media locator of each contractor: records of finished telecasts (of the last
// week, on the contractor's channels with records) and video-on-demand files, per data/locator.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

final class LocatorService {
    private final JsonObject data;

    LocatorService(HttpServer server) throws IOException {
        TvGuideService.guide();
        data = TvGuideService.json("locator.json");
        server.createContext("/locator/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonObject contractor = path.length == 4 ? data.getAsJsonObject(path[2]) : null;
        if (contractor == null) {
            Backend.sendJson(exchange, 404, "{}");
            return;
        }
        Map<String, String> query = Backend.query(exchange);
        String base = TvGuideService.base(exchange);
        JsonArray replies = new JsonArray();
        if (path[3].equals("records")) {
            long now = System.currentTimeMillis() / 1000;
            for (String id : query.getOrDefault("id", "").split(",")) {
                JsonObject telecast = id.isEmpty() ? null : TvGuideService.telecast(Long.parseLong(id), base, TvGuideService.BROADCAST_OFFSET);
                if (telecast == null) {
                    continue;
                }
                long start = TvGuideService.start(Long.parseLong(id));
                JsonElement status = contractor.getAsJsonObject("records").get(telecast.getAsJsonObject("channel").get("channelId").getAsString());
                if (status != null && start + telecast.get("duration").getAsLong() < now && start > now - 7 * 86400) {
                    replies.add(record(id, status.getAsString(), base + "records/" + path[2] + "/" + id + ".m3u8"));
                }
            }
        } else if (path[3].equals("vod")) {
            for (JsonElement movie : contractor.getAsJsonArray("vod")) {
                if (movie.getAsString().equals(query.get("id"))) {
                    JsonObject vod = new JsonObject();
                    vod.addProperty("type", 1);
                    vod.addProperty("video_id", movie.getAsString());
                    vod.addProperty("video_url", base + "vod/" + movie.getAsString() + ".mp4");
                    JsonArray vods = new JsonArray();
                    vods.add(vod);
                    JsonObject reply = new JsonObject();
                    reply.add("vods", vods);
                    replies.add(reply);
                }
            }
        } else {
            Backend.sendJson(exchange, 404, "{}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("replies", replies);
        Backend.sendJson(exchange, 200, reply.toString());
    }

    private static JsonObject record(String id, String status, String uri) {
        JsonObject location = new JsonObject();
        location.addProperty("uri", uri);
        JsonArray locations = new JsonArray();
        locations.add(location);
        JsonObject part = new JsonObject();
        part.add("locations", locations);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject rip = new JsonObject();
        rip.addProperty("streaming_type", "hls");
        rip.addProperty("status", status);
        rip.add("parts", parts);
        JsonArray rips = new JsonArray();
        rips.add(rip);
        JsonObject reply = new JsonObject();
        reply.addProperty("catalogue_item_id", Long.parseLong(id));
        reply.add("rips", rips);
        return reply;
    }
}
