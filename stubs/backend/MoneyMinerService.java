// Stand-in for the ad servers: the MoneyMiner ad-place service (places with their networks, from
// data/moneyminer.json) and a VAST ad server whose documents (data/vast/) point their tracking
// pixels back here, where each pixel hit is recorded. {base} in either is made this server's address.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class MoneyMinerService {
    private final JsonObject data;
    private final List<String> pixels = new ArrayList<>();

    MoneyMinerService(HttpServer server) throws IOException {
        data = TvGuideService.json("moneyminer.json");
        server.createContext("/moneyminer/places", exchange -> {
            JsonObject reply = new JsonObject();
            reply.add("places", TvGuideService.withIds(data.getAsJsonArray("places"), "place_id",
                    Backend.query(exchange).get("place_ids")));
            Backend.sendJson(exchange, 200, reply.toString().replace("{base}", TvGuideService.base(exchange)));
        });
        server.createContext("/vast/", this::vast);
        server.createContext("/pixel/", exchange -> {
            synchronized (pixels) {
                pixels.add(exchange.getRequestURI().toString().substring("/pixel/".length()));
            }
            Backend.send(exchange, 200, "image/gif", "");
        });
        // The pixels hit so far, one a line, in the order they came.
        server.createContext("/pixels", exchange -> {
            synchronized (pixels) {
                Backend.send(exchange, 200, "text/plain; charset=utf-8", String.join("\n", pixels));
            }
        });
    }

    /** A stored VAST document with {base} made this server's address; an unknown one is "no ad". */
    private void vast(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/vast/".length());
        String document = name.matches("[a-z0-9_]+") ? Backend.data("vast/" + name + ".xml") : null;
        if (document == null) {
            document = "<VAST version=\"3.0\"/>";
        }
        Backend.send(exchange, 200, "application/xml; charset=utf-8",
                document.replace("{base}", TvGuideService.base(exchange)));
    }
}
