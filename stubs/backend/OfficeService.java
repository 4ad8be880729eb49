// Stand-in for the contractors' private offices (web pages under /office/<contractor>/): the page
// offers to accept or reject the parental pin authorisation when asked for it; the answer is kept
// per caller address and read back as JSON from /office/<contractor>/pincode/status. A purchase's
// page (a channel's, or else the office's subscription) offers it through the app's store when the
// app names one, and shows the store's answer; it links to the callback it is given to close.
// Also the promo code service's page (/promocode/), where a code is entered and checked.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OfficeService {
    private final Map<String, String> pinStatus = new ConcurrentHashMap<>();

    OfficeService(HttpServer server) {
        server.createContext("/office/", this::office);
        server.createContext("/promocode/", this::promoCodes);
    }

    /**
     * The promo code page: a code typed in goes to the app's store object as the page entered it and
     * is sent to check?code=; a code of data/promocodes.txt is accepted through the store object,
     * another or an empty one refused.
     */
    private void promoCodes(HttpExchange exchange) throws IOException {
        String code = Backend.query(exchange).get("code");
        String answer = code == null ? "" : Arrays.asList(Backend.data("promocodes.txt").split("\n")).contains(code)
                ? "<p id=\"accepted\">Accepted</p><script>store.acceptPromoCode('" + code + "')</script>"
                : "<p id=\"refused\">Unknown promo code</p>";
        Backend.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Promo codes</h1>" + answer
                + "<form action=\"check\" onsubmit=\"store.enterPromoCode(this.code.value)\"><input name=\"code\">"
                + "<button>Enter</button></form></body></html>");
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
        } else if ("buy-subscription".equals(query.get("dorvolio-visit-reason"))) {
            String channel = query.get("dorvolio-channel-ids");
            String product = channel != null ? "channel." + channel : "subscription." + path[0];
            page.append("<p>").append(channel != null ? "Channel " + channel : "Subscription").append(": not paid</p>");
            if (query.get("dorvolio-callback-url") != null) {
                page.append("<a id=\"close\" href=\"").append(query.get("dorvolio-callback-url")).append("\">Close</a>");
            }
            if (query.get("dorvolio-stores") != null) {
                page.append("<button id=\"buy\" onclick=\"store.purchase('").append(query.get("dorvolio-stores"))
                        .append("', '").append(product).append("')\">Buy</button>")
                        .append("<script>document.addEventListener('onPurchaseComplete', function (e) {")
                        .append(" document.getElementById('buy').textContent = e.purchased ? 'Paid' : 'Not sold'; });</script>");
            }
        }
        Backend.send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }
}
