// Stand-in for the catalogue service: the rubric tree, rubric items with paging and options (an
// input option filters by title, option 7 caps the count, option 3 "views" sorts by views),
// related rubrics (a telecast's are those of its channel's rubrics), movies, series and episodes, from data/catalogue.json. Telecast items are placed
// relative to today; {"channelId", "days"} stands for a channel's telecasts of those past days.
// {base} in the data is made this server's address.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CatalogueService {
    private final JsonObject data;

    CatalogueService(HttpServer server) throws IOException {
        TvGuideService.guide();
        data = TvGuideService.json("catalogue.json");
        server.createContext("/catalogue/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/catalogue/".length()).split("/");
        Map<String, String> query = Backend.query(exchange);
        String base = TvGuideService.base(exchange);
        JsonObject reply;
        if (path[0].equals("rubricator")) {
            reply = new JsonObject();
            reply.add("rubrics", tree(data.getAsJsonArray("rubrics")));
        } else if (path[0].equals("rubrics") && rubric(data.getAsJsonArray("rubrics"), path[1]) != null) {
            JsonObject rubric = rubric(data.getAsJsonArray("rubrics"), path[1]);
            reply = path.length == 3 ? page(items(rubric, query.get("options"), base), query)
                    : page(single(rubric), query);
        } else if (path[0].equals("movies") || path[0].equals("series") && path.length == 1) {
            reply = page(TvGuideService.withIds(data.getAsJsonArray(path[0]), "id", query.get("id")), query);
        } else if (path[0].equals("collections") && path.length == 3 && rubric(data.getAsJsonArray("rubrics"), path[1]) != null) {
            JsonArray found = new JsonArray();
            JsonObject collection = rubric(data.getAsJsonArray("rubrics"), path[1]);
            for (JsonElement item : collection.has("items") ? collection.getAsJsonArray("items") : new JsonArray()) {
                if (item.getAsJsonObject().get("guide_type").getAsString().equals(path[2].equals("movies") ? "movie" : path[2])) {
                    found.addAll(TvGuideService.withIds(data.getAsJsonArray(path[2]), "id", item.getAsJsonObject().get("id").getAsString()));
                }
            }
            reply = page(found, query);
        } else if (path[0].equals("rubrics") && path.length == 2 && telecast(path[1], base) != null) {
            reply = page(single(telecast(path[1], base)), query);
        } else if (path[0].equals("series") && path.length == 3) {
            reply = page(episodes(path[1], query.get("options")), query);
        } else {
            Backend.sendJson(exchange, 404, "{}");
            return;
        }
        Backend.sendJson(exchange, 200, reply.toString().replace("{base}", base));
    }

    /** The rubrics without their items, for the rubricator. */
    private static JsonArray tree(JsonArray rubrics) {
        JsonArray result = new JsonArray();
        for (JsonElement element : rubrics) {
            JsonObject rubric = element.getAsJsonObject().deepCopy();
            rubric.remove("items");
            rubric.remove("related_rubrics");
            if (rubric.has("subitems")) {
                rubric.add("subitems", tree(rubric.getAsJsonArray("subitems")));
            }
            result.add(rubric);
        }
        return result;
    }

    private static JsonObject rubric(JsonArray rubrics, String id) {
        for (JsonElement element : rubrics) {
            JsonObject rubric = element.getAsJsonObject();
            if (rubric.get("id").getAsString().equals(id)) {
                return rubric;
            }
            JsonObject found = rubric.has("subitems") ? rubric(rubric.getAsJsonArray("subitems"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A telecast as a catalogue item, whose related rubrics are those of its channel's rubrics. */
    private JsonObject telecast(String id, String base) throws IOException {
        JsonObject telecast = id.matches("\\d{1,18}") ? TvGuideService.telecast(Long.parseLong(id), base, TvGuideService.BROADCAST_OFFSET) : null;
        if (telecast == null) {
            return null;
        }
        JsonObject channel = TvGuideService.channel(telecast.getAsJsonObject("channel").get("channelId").getAsLong());
        JsonArray related = new JsonArray();
        for (JsonElement rubricId : channel.has("rubrics") ? channel.getAsJsonArray("rubrics") : new JsonArray()) {
            JsonObject rubric = rubric(data.getAsJsonArray("rubrics"), rubricId.getAsString());
            if (rubric != null && rubric.has("related_rubrics")) {
                related.addAll(rubric.getAsJsonArray("related_rubrics"));
            }
        }
        telecast.add("related_rubrics", related);
        return telecast;
    }

    /** The rubric (or telecast) itself as the one item, with its related rubrics. */
    private JsonArray single(JsonObject rubric) {
        JsonObject item = new JsonObject();
        item.add("id", rubric.get("id"));
        item.add("title", rubric.get("title"));
        JsonArray related = new JsonArray();
        if (rubric.has("related_rubrics")) {
            for (JsonElement id : rubric.getAsJsonArray("related_rubrics")) {
                JsonArray one = new JsonArray();
                one.add(rubric(data.getAsJsonArray("rubrics"), id.getAsString()));
                related.addAll(tree(one));
            }
        }
        item.add("related_rubrics", related);
        JsonArray items = new JsonArray();
        items.add(item);
        return items;
    }

    private JsonArray items(JsonObject rubric, String options, String base) throws IOException {
        long today = Math.floorDiv(System.currentTimeMillis() / 1000 + TvGuideService.BROADCAST_OFFSET, 86400);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : expanded(rubric)) {
            JsonObject stored = element.getAsJsonObject();
            String type = stored.get("guide_type").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("guide_type", type);
            if (type.equals("fragment")) {
                long id = TvGuideService.id(today - stored.get("daysAgo").getAsLong(), stored.get("channelId").getAsLong(), stored.get("slot").getAsInt());
                item.addProperty("id", id);
                item.add("title", TvGuideService.telecast(id, base, TvGuideService.BROADCAST_OFFSET).get("title"));
                JsonObject attributes = new JsonObject();
                attributes.addProperty("views_count", stored.has("views") ? stored.get("views").getAsInt() : 0);
                item.add("selection_attributes", attributes);
            } else {
                item.add("id", stored.get("id"));
                JsonArray source = type.equals("channel") ? TvGuideService.guide().getAsJsonArray("channels") : data.getAsJsonArray(type.equals("movie") ? "movies" : "series");
                JsonObject found = TvGuideService.withIds(source, type.equals("channel") ? "channelId" : "id", stored.get("id").getAsString()).get(0).getAsJsonObject();
                item.add("title", found.get("title"));
            }
            items.add(item);
        }
        int cap = Integer.MAX_VALUE;
        for (String option : options == null ? new String[0] : options.split(";")) {
            String[] pair = option.split(",", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[0].equals("7")) {
                cap = Integer.parseInt(pair[1]);
            } else if (pair[0].equals("3") && pair[1].equals("views")) {
                items.sort((l, r) -> Integer.compare(views(r), views(l)));
            } else if (isInput(rubric, pair[0])) {
                items.removeIf(item -> !item.get("title").getAsString().toLowerCase().contains(pair[1].toLowerCase()));
            }
        }
        JsonArray result = new JsonArray();
        items.stream().limit(cap).forEach(result::add);
        return result;
    }

    /** The rubric's items, with {"channelId", "days"} standing for every telecast of the channel on those past days. */
    private static JsonArray expanded(JsonObject rubric) {
        JsonArray items = new JsonArray();
        for (JsonElement element : rubric.has("items") ? rubric.getAsJsonArray("items") : new JsonArray()) {
            JsonObject stored = element.getAsJsonObject();
            if (!stored.has("days")) {
                items.add(stored);
                continue;
            }
            long channelId = stored.get("channelId").getAsLong();
            for (int day = stored.get("days").getAsInt(); day >= 1; day--) {
                for (int slot = 0; slot < TvGuideService.slots(channelId); slot++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("guide_type", "fragment");
                    item.addProperty("channelId", channelId);
                    item.addProperty("daysAgo", day);
                    item.addProperty("slot", slot);
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static int views(JsonObject item) {
        return item.has("selection_attributes") ? item.getAsJsonObject("selection_attributes").get("views_count").getAsInt() : 0;
    }

    private static boolean isInput(JsonObject rubric, String optionId) {
        for (JsonElement option : rubric.has("options") ? rubric.getAsJsonArray("options") : new JsonArray()) {
            if (option.getAsJsonObject().get("id").getAsString().equals(optionId)
                    && option.getAsJsonObject().get("type").getAsString().equals("input")) {
                return true;
            }
        }
        return false;
    }

    /** Episodes of a series; the option "6,<n>" keeps season n. */
    private JsonArray episodes(String seriesId, String options) {
        JsonArray result = new JsonArray();
        JsonArray series = TvGuideService.withIds(data.getAsJsonArray("series"), "id", seriesId);
        String season = options != null && options.startsWith("6,") ? options.substring(2).replace(";", "") : null;
        for (JsonElement element : series.size() > 0 ? series.get(0).getAsJsonObject().getAsJsonArray("episodes") : new JsonArray()) {
            JsonArray stored = element.getAsJsonArray();
            if (season == null || stored.get(0).getAsString().equals(season)) {
                JsonObject attributes = new JsonObject();
                attributes.addProperty("episode", stored.get(1).getAsInt());
                attributes.addProperty("duration", 2700);
                JsonObject episode = new JsonObject();
                episode.addProperty("id", Long.parseLong(seriesId) * 1000 + stored.get(0).getAsInt() * 100 + stored.get(1).getAsInt());
                episode.add("title", stored.get(2));
                episode.add("attributes", attributes);
                result.add(episode);
            }
        }
        return result;
    }

    /** The slice the request's skip and limit ask for. */
    private static JsonObject page(JsonArray all, Map<String, String> query) {
        int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(all.size())));
        JsonArray items = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + limit; i++) {
            JsonObject item = all.get(i).getAsJsonObject().deepCopy();
            item.remove("episodes");
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("items_skipped", skip);
        page.addProperty("total_count", all.size());
        return page;
    }
}
