// Stand-in for the statistics servers (event tracking and the TNS audience counter, which the app
// reaches under the tracking service's location): records the query of every GET under /tracking/
// and /tracking/tns/ and answers 200; GET /tracking/events and /tracking/tns/events list what was
// recorded, oldest first, as a JSON array of parameter objects (the TNS ones with their "path").
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TrackingService {

    private final List<Map<String, String>> events = new ArrayList<>();
    private final String[] required;

    private TrackingService(String[] required) {
        this.required = required;
    }

    static void register(HttpServer server) {
        register(server, "/tracking/");
        register(server, "/tracking/tns/");
    }

    /** A recorder under root; a request lacking one of the required parameters gets 400. */
    static void register(HttpServer server, String root, String... required) {
        TrackingService service = new TrackingService(required);
        server.createContext(root, exchange -> {
            synchronized (service) {
                service.handle(exchange, root);
            }
        });
    }

    private void handle(HttpExchange exchange, String root) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(root.length());
        if (path.equals("events")) {
            Backend.sendJson(exchange, 200, toJson());
            return;
        }
        Map<String, String> params = Backend.query(exchange);
        for (String name : required) {
            if (!params.containsKey(name) || params.get(name).isEmpty()) {
                Backend.send(exchange, 400, "text/plain", "missing " + name);
                return;
            }
        }
        if (!path.isEmpty()) {
            params.put("path", path);
        }
        events.add(params);
        Backend.send(exchange, 200, "text/plain", "");
    }

    private String toJson() {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> event : events) {
            json.append(json.length() > 1 ? ",{" : "{");
            boolean first = true;
            for (Map.Entry<String, String> param : event.entrySet()) {
                json.append(first ? "" : ",").append(quote(param.getKey())).append(':').append(quote(param.getValue()));
                first = false;
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
