// Stand-in for the promo block server: GET /promoblock/select answers the creatives of
// data/promoblock.json whose publication has not ended; a telecast's times are given as offsets in
// minutes from now and sent as dates.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class PromoBlockService {
    private final JsonArray items;

    PromoBlockService(HttpServer server) throws IOException {
        items = new JsonParser().parse(Backend.data("promoblock.json")).getAsJsonObject().getAsJsonArray("items");
        server.createContext("/promoblock/select", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis();
        JsonArray reply = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (item.has("publicationEndMinutes")) {
                long end = now + item.remove("publicationEndMinutes").getAsLong() * 60000;
                if (end < now) {
                    continue;
                }
                item.addProperty("publicationEndTime", iso(end));
            }
            JsonObject content = item.getAsJsonObject("content");
            if (content != null && content.has("startMinutes")) {
                content.addProperty("startTime", iso(now + content.remove("startMinutes").getAsLong() * 60000));
                content.addProperty("endTime", iso(now + content.remove("endMinutes").getAsLong() * 60000));
            }
            reply.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("items", reply);
        Backend.sendJson(exchange, 200, body.toString());
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
