// Stand-in for the user data service: elements per account (that of the access_token the request
// carries; 401 with a Bearer challenge without a valid one) and path, kept in memory; list pages
// them, modify adds or replaces by target id, delete removes the id in "id=<v>" (every element of
// the path when the id is "null").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UserDataService {
    private final Map<String, Map<String, JsonObject>> stored = new HashMap<>();
    private final AuthService auth;
    private int nextId = 1;

    UserDataService(HttpServer server, AuthService auth) {
        this.auth = auth;
        server.createContext("/userdata/", this::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Long account = auth.authorized(exchange);
        if (account == null) {
            return;
        }
        String key = account + " " + exchange.getRequestURI().getPath().substring("/userdata/".length());
        Map<String, JsonObject> elements = stored.computeIfAbsent(key, k -> new LinkedHashMap<>());
        Map<String, String> query = Backend.query(exchange);
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        switch (query.getOrDefault("action", "")) {
            case "list": {
                List<String> ids = new ArrayList<>(elements.keySet());
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
                JsonArray page = new JsonArray();
                for (int i = offset; i < ids.size() && i < offset + limit; i++) {
                    JsonObject element = new JsonObject();
                    element.addProperty("id", ids.get(i));
                    element.add("attributes", elements.get(ids.get(i)));
                    page.add(element);
                }
                reply.add("elements", page);
                reply.addProperty("total_count", ids.size());
                break;
            }
            case "modify":
                for (JsonElement request : JsonParser.parseString(Backend.body(exchange)).getAsJsonObject().getAsJsonArray("modify_requests")) {
                    JsonObject modify = request.getAsJsonObject();
                    String id = modify.has("target_id") ? modify.get("target_id").getAsString() : "auto-" + nextId++;
                    for (JsonElement change : modify.getAsJsonArray("changes")) {
                        boolean add = change.getAsJsonObject().get("operation").getAsString().equals("add");
                        int code = add ? (elements.containsKey(id) ? 200 : 201) : (elements.containsKey(id) ? 200 : 404);
                        if (code != 404) {
                            elements.put(id, change.getAsJsonObject().getAsJsonObject("attributes"));
                        }
                        results.add(result(code));
                    }
                }
                reply.add("results", results);
                break;
            case "delete": {
                String id = query.getOrDefault("query", "").replaceFirst("^id=", "");
                if (id.equals("null")) {
                    elements.clear();
                    results.add(result(200));
                } else {
                    results.add(result(elements.remove(id) != null ? 200 : 404));
                }
                reply.add("results", results);
                break;
            }
            default:
                Backend.sendJson(exchange, 400, "{}");
                return;
        }
        Backend.sendJson(exchange, 200, reply.toString());
    }

    private static JsonObject result(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        return result;
    }
}
