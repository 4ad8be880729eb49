// Stand-in for the contractors' private offices (web pages under /office/<contractor>/): the page
// offers to accept or reject the parental pin authorisation when asked for it; the answer is kept
// per caller address and read back as JSON from /office/<contractor>/pincode/status.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OfficeService {
    private final Map<String, String> pinStatus = new ConcurrentHashMap<>();

    OfficeService(HttpServer server) {
        server.createContext("/office/", this::office);
    }

    private void office(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/office/".length()).split("/");
        String key = path[0] + " " + exchange.getRemoteAddress().getAddress().getHostAddress();
        Map<String, String> query = Backend.query(exchange);
        String call = path.length > 2 && path[1].equals("pincode") ? path[2] : "";
        switch (call) {
            case "status":
                String status = pinStatus.getOrDefault(key, "NOT_REQUESTED");
                Backend.sendJson(exchange, 200, "{\"status\":\"" + status + "\"}");
                return;
            case "accept":
            case "reject":
                pinStatus.put(key, call.equals("accept") ? "ACCEPTED" : "REJECTED");
                String callback = query.get("callback");
                if (callback != null) {
                    exchange.getResponseHeaders().set("Location", callback);
                    Backend.send(exchange, 302, "text/html", "");
                } else {
                    Backend.send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + call + "ed</body></html>");
                }
                return;
            case "":
                break;
            default:
                Backend.send(exchange, 404, "text/html", "");
                return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Office ").append(path[0]).append("</h1>");
        if ("authorize-for-parental-pincode".equals(query.get("dorvolio-visit-reason"))) {
            String callback = query.get("dorvolio-callback-url");
            String suffix = callback != null ? "?callback=" + java.net.URLEncoder.encode(callback, "UTF-8") : "";
            page.append("<a id=\"accept\" href=\"pincode/accept").append(suffix).append("\">Allow</a> ")
                    .append("<a id=\"reject\" href=\"pincode/reject").append(suffix).append("\">Deny</a>");
        } else if (query.get("dorvolio-channel-ids") != null) {
            page.append("<p>Channel ").append(query.get("dorvolio-channel-ids")).append(": not paid</p>");
        }
        Backend.send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }
}
