// Stand-in for the app's servers (registry, IPTV playlists, TV guide, catalogue, media locator, user
// data, sign-in, tracking, the renritec API): one small HTTP server on this machine. Each service
// registers its paths here and answers from the data files in stubs/backend/data and from what the
// request sends.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Backend {

    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each service registers its contexts here.
        AuthService auth = AuthService.register(server);
        new RenritecService(server);
        new RegistryService(server);
        new TvGuideService(server);
        new IptvService(server, auth);
        new CatalogueService(server);
        new LocatorService(server);
        new UserDataService(server, auth);
        new MediaService(server);
        new TimeshiftService(server);
        TrackingService.register(server);
        MediaScopeService.register(server);
        new MoneyMinerService(server);
        new PromoBlockService(server);
        new OfficeService(server);
        new AppConfigService(server);
        server.start();
    }

    /** Starts the server on the port, or on a free one for 0. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public HttpServer server() {
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.url());
    }

    /** The query string's parameters, decoded; a repeated name keeps its last value. */
    public static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    /** A form-encoded request body's parameters, decoded. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(body(exchange));
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    /** A data file from stubs/backend/data, or null when there is none. */
    public static String data(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/backend/data/" + name);
        return in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
