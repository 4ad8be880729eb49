// Stand-in for the TV guide service: channel info, schedules by day and telecasts by id, worked out
// from daily templates in data/tvguide.json placed on the days asked for. A telecast id encodes
// its broadcast day, channel and slot.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TvGuideService {
    /** Templates are broadcast times in this offset (seconds). */
    static final int BROADCAST_OFFSET = 10800;
    private static JsonObject guide;
    private static JsonObject registry;

    TvGuideService(HttpServer server) throws IOException {
        guide();
        server.createContext("/tvguide/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/tvguide/".length());
        Map<String, String> query = Backend.query(exchange);
        String base = base(exchange);
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        if (call.equals("channels")) {
            Set<String> fields = new HashSet<>(Arrays.asList(query.getOrDefault("fields", "").split(",")));
            for (JsonElement channel : withIds(guide.getAsJsonArray("channels"), "channelId", query.get("id"))) {
                list.add(info(channel.getAsJsonObject(), fields, base, query.get("territoryId")));
            }
            reply.add("channels", list);
        } else if (call.equals("channels/by-titles")) {
            for (JsonElement title : JsonParser.parseString(Backend.body(exchange)).getAsJsonObject().getAsJsonArray("titles")) {
                JsonObject info = new JsonObject();
                info.addProperty("channelId", 0);
                for (JsonElement channel : guide.getAsJsonArray("channels")) {
                    if (channel.getAsJsonObject().get("title").equals(title)) {
                        info = info(channel.getAsJsonObject(), new HashSet<>(Arrays.asList("title")), base, null);
                    }
                }
                list.add(info);
            }
            reply.add("channels", list);
        } else if (call.equals("telecasts")) {
            for (String id : query.getOrDefault("id", "").split(",")) {
                JsonObject telecast = id.isEmpty() ? null : telecast(Long.parseLong(id), base, BROADCAST_OFFSET);
                if (telecast != null) {
                    list.add(telecast);
                }
            }
            reply.add("telecasts", list);
        } else if (call.equals("schedule")) {
            long channelId = Long.parseLong(query.get("channel"));
            int offset = offset(query.get("territoryId"));
            for (String date : query.get("dates").split(",")) {
                LocalDate day = LocalDate.parse(date);
                for (long broadcastDay = day.toEpochDay() - 1; broadcastDay <= day.toEpochDay() + 1; broadcastDay++) {
                    for (int slot = 0; slot < slots(channelId); slot++) {
                        JsonObject telecast = telecast(id(broadcastDay, channelId, slot), base, offset);
                        if (startsOn(telecast, day)) {
                            list.add(telecast);
                        }
                    }
                }
            }
            reply.add("telecasts", list);
        } else {
            Backend.sendJson(exchange, 404, "{}");
            return;
        }
        Backend.sendJson(exchange, 200, reply.toString());
    }

    private static boolean startsOn(JsonObject telecast, LocalDate day) {
        JsonObject date = telecast.getAsJsonObject("date");
        return LocalDate.of(date.get("year").getAsInt(), date.get("month").getAsInt(), date.get("day").getAsInt()).equals(day);
    }

    private JsonObject info(JsonObject channel, Set<String> fields, String base, String territoryId) {
        long channelId = channel.get("channelId").getAsLong();
        JsonObject info = new JsonObject();
        info.addProperty("channelId", channelId);
        if (fields.contains("title")) info.add("title", channel.get("title"));
        if (fields.contains("logoURL")) info.addProperty("logoURL", base + "img/logo" + channelId + ".png");
        if (fields.contains("hasSchedule")) info.addProperty("hasSchedule", channel.has("template") ? 1 : 0);
        if (fields.contains("ageRestriction")) info.add("ageRestriction", channel.get("ageRestriction"));
        if (fields.contains("categories") && channel.has("categories")) info.add("categories", channel.get("categories"));
        if (fields.contains("rubrics") && channel.has("rubrics")) {
            JsonArray rubrics = new JsonArray();
            for (JsonElement id : channel.getAsJsonArray("rubrics")) {
                JsonObject rubric = new JsonObject();
                rubric.add("id", id);
                rubrics.add(rubric);
            }
            info.add("rubrics", rubrics);
        }
        if (fields.contains("currentTelecast") && channel.has("template")) {
            long now = System.currentTimeMillis() / 1000;
            long day = Math.floorDiv(now + BROADCAST_OFFSET, 86400);
            for (int slot = 0; slot < slots(channelId); slot++) {
                long start = start(id(day, channelId, slot));
                if (start <= now && now < start + duration(id(day, channelId, slot))) {
                    info.add("currentTelecast", telecast(id(day, channelId, slot), base, offset(territoryId)));
                }
            }
        }
        return info;
    }

    static JsonObject guide() throws IOException {
        if (guide == null) {
            guide = json("tvguide.json");
            registry = json("registry.json");
        }
        return guide;
    }

    static long id(long broadcastDay, long channelId, int slot) {
        return (broadcastDay * 1000 + channelId) * 100 + slot;
    }

    static JsonObject channel(long channelId) {
        JsonArray found = withIds(guide.getAsJsonArray("channels"), "channelId", String.valueOf(channelId));
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    static int slots(long channelId) {
        JsonObject channel = channel(channelId);
        return channel == null || !channel.has("template") ? 0
                : guide.getAsJsonObject("templates").getAsJsonArray(channel.get("template").getAsString()).size();
    }

    private static JsonArray slot(long id) {
        JsonObject channel = channel(id / 100 % 1000);
        return guide.getAsJsonObject("templates").getAsJsonArray(channel.get("template").getAsString())
                .get((int) (id % 100)).getAsJsonArray();
    }

    /** Start of the telecast in seconds since the epoch. */
    static long start(long id) {
        String[] time = slot(id).get(0).getAsString().split(":");
        return (id / 100000) * 86400 - BROADCAST_OFFSET + Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60;
    }

    static int duration(long id) {
        return slot(id).get(1).getAsInt() * 60;
    }

    /** The telecast with its date in the given offset, or null for an id no channel has. */
    static JsonObject telecast(long id, String base, int offset) {
        long channelId = id / 100 % 1000;
        if (id <= 0 || id % 100 >= slots(channelId)) {
            return null;
        }
        ZonedDateTime start = Instant.ofEpochSecond(start(id)).atZone(ZoneOffset.ofTotalSeconds(offset));
        JsonObject date = new JsonObject();
        date.addProperty("year", start.getYear());
        date.addProperty("month", start.getMonthValue());
        date.addProperty("day", start.getDayOfMonth());
        date.addProperty("hour", start.getHour());
        date.addProperty("minute", start.getMinute());
        date.addProperty("second", start.getSecond());
        date.addProperty("timezone", offset);
        JsonObject telecast = new JsonObject();
        telecast.addProperty("id", id);
        telecast.addProperty("title", slot(id).get(2).getAsString());
        telecast.addProperty("description", slot(id).get(2).getAsString() + " — " + channel(channelId).get("title").getAsString());
        telecast.add("date", date);
        telecast.addProperty("duration", duration(id));
        JsonObject channel = new JsonObject();
        channel.addProperty("channelId", channelId);
        telecast.add("channel", channel);
        JsonObject image = new JsonObject();
        image.addProperty("URL", base + "img/t" + id + ".jpg");
        image.addProperty("profile", 2);
        JsonArray images = new JsonArray();
        images.add(image);
        telecast.add("images", images);
        return telecast;
    }

    /** A territory's offset from UTC in seconds; the broadcast offset for none or an unknown one. */
    static int offset(String territoryId) {
        JsonArray found = withIds(registry.getAsJsonArray("territories"), "territoryId", territoryId);
        return found.size() > 0 ? found.get(0).getAsJsonObject().get("timezone").getAsInt() : BROADCAST_OFFSET;
    }

    static String base(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
    }

    static JsonObject json(String name) throws IOException {
        return JsonParser.parseString(Backend.data(name)).getAsJsonObject();
    }

    /** The objects whose id field is one of the comma-separated ids, in stored order. */
    static JsonArray withIds(JsonArray objects, String field, String ids) {
        List<String> wanted = Arrays.asList(ids == null ? new String[0] : ids.split(","));
        JsonArray result = new JsonArray();
        for (JsonElement object : objects) {
            if (wanted.contains(object.getAsJsonObject().get(field).getAsString())) {
                result.add(object);
            }
        }
        return result;
    }
}
