// Stand-in for the service registry (services and their locations, where-am-I, contractors,
// territories) and the app config service it lists; all locations point back at this server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

final class RegistryService {
    private final JsonObject data;

    RegistryService(HttpServer server) throws IOException {
        data = TvGuideService.json("registry.json");
        server.createContext("/registry/", this::registry);
        server.createContext("/appconfig/experiments", exchange -> {
            JsonObject reply = new JsonObject();
            reply.add("experiments", data.get("experiments"));
            Backend.sendJson(exchange, 200, reply.toString().replace("{base}", TvGuideService.base(exchange)));
        });
    }

    private void registry(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/registry/".length());
        Map<String, String> query = Backend.query(exchange);
        JsonObject reply = new JsonObject();
        switch (call) {
            case "services":
                reply.add("services", services(TvGuideService.base(exchange)));
                break;
            case "whereami":
                whereAmI(reply, exchange.getRemoteAddress().getAddress().getHostAddress());
                break;
            case "contractors":
                reply.add("contractors", TvGuideService.withIds(data.getAsJsonArray("contractors"), "contractorId", query.get("id")));
                break;
            case "territories":
                reply.add("territories", TvGuideService.withIds(data.getAsJsonArray("territories"), "territoryId", query.get("id")));
                break;
            default:
                Backend.sendJson(exchange, 404, "{}");
                return;
        }
        Backend.sendJson(exchange, 200, reply.toString().replace("{base}", TvGuideService.base(exchange)));
    }

    private JsonArray services(String base) {
        JsonArray services = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("services")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject service = new JsonObject();
            service.add("name", stored.get("name"));
            service.add("type", stored.get("type"));
            JsonArray versions = new JsonArray();
            for (JsonElement major : stored.getAsJsonArray("versions")) {
                JsonObject version = new JsonObject();
                version.addProperty("location", base + stored.get("path").getAsString());
                version.add("majorVersion", major);
                versions.add(version);
            }
            service.add("apiVersions", versions);
            if (stored.has("contractorId")) {
                service.add("contractor", contractor(stored.get("contractorId").getAsLong()));
            }
            services.add(service);
        }
        return services;
    }

    /** The contractor serving the caller's address, with its territories. */
    private void whereAmI(JsonObject reply, String address) {
        reply.addProperty("ipAddress", address);
        JsonArray territories = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("contractors")) {
            JsonObject contractor = element.getAsJsonObject();
            boolean serves = false;
            for (JsonElement prefix : contractor.getAsJsonArray("ipPrefixes")) {
                serves |= address.startsWith(prefix.getAsString());
            }
            if (serves) {
                reply.add("contractor", contractor);
                for (JsonElement id : contractor.getAsJsonArray("territories")) {
                    territories.addAll(TvGuideService.withIds(data.getAsJsonArray("territories"), "territoryId", id.getAsString()));
                }
                break;
            }
        }
        reply.add("territories", territories);
    }

    private JsonObject contractor(long id) {
        JsonArray found = TvGuideService.withIds(data.getAsJsonArray("contractors"), "contractorId", String.valueOf(id));
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }
}
