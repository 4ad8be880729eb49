// Stand-in for the Bytefog P2P engine (a native library): there are no peers, so a stream is served
// from the HTTP source its magnet URI names (xs= or as=). The engine answers a local HLS playlist at
// http://127.0.0.1:<port>/hls/<info hash>/index.m3u8, fetched from the source with its media lines
// made absolute; an unreachable source or a cancelled stream is reported as a stream error.
package ru.dorvolio.bytefog.engine;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BytefogEngine {
    /** The source did not answer with a playlist. */
    public static final int ERROR_SOURCE = 1;
    /** No such stream (never converted, or cancelled). */
    public static final int ERROR_UNKNOWN_STREAM = 2;

    public interface ErrorCallback {
        void onStreamError(int code);
    }

    private final HttpServer server;
    private final Map<String, String> sources = new ConcurrentHashMap<>();
    private volatile ErrorCallback errorCallback;

    public BytefogEngine(String uid) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hls/", this::serve);
        server.start();
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    /** Null when the URI is not a magnet link with an info hash and an http source. */
    public String hlsPlaylistUri(String magnetUri) {
        Uri magnet = Uri.parse(magnetUri.replaceFirst("^magnet:\\?", "magnet:///?"));
        String topic = magnet.getQueryParameter("xt");
        String source = magnet.getQueryParameter("xs") != null ? magnet.getQueryParameter("xs") : magnet.getQueryParameter("as");
        if (!magnetUri.startsWith("magnet:?") || topic == null || source == null || !source.startsWith("http")) {
            return null;
        }
        String hash = topic.substring(topic.lastIndexOf(':') + 1);
        sources.put(hash, source);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/" + hash + "/index.m3u8";
    }

    public void cancelAll() {
        sources.clear();
    }

    public void shutdown() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String source = path.length > 2 ? sources.get(path[2]) : null;
        String playlist = null;
        int error = ERROR_UNKNOWN_STREAM;
        if (source != null) {
            playlist = fetch(source);
            error = ERROR_SOURCE;
        }
        if (playlist == null) {
            exchange.sendResponseHeaders(source == null ? 404 : 502, -1);
            exchange.close();
            ErrorCallback callback = errorCallback;
            if (callback != null) {
                callback.onStreamError(error);
            }
            return;
        }
        StringBuilder local = new StringBuilder();
        for (String line : playlist.split("\\r?\\n")) {
            local.append(line.isEmpty() || line.startsWith("#") ? line : URI.create(source).resolve(line).toString()).append('\n');
        }
        byte[] body = local.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String fetch(String source) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                String text = out.toString("UTF-8");
                return text.startsWith("#EXTM3U") ? text : null;
            }
        } catch (IOException e) {
            return null;
        }
    }
}
