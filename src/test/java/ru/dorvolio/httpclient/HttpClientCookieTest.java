package ru.dorvolio.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientCookieTest {

    private HttpServer server;
    private int port;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Max-Age=3600; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "visit=1; Path=/");
            send(exchange, "ok");
        });
        server.createContext("/echo", exchange -> send(exchange, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"))));
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String get(String host, String path) throws IOException {
        HttpClient client = new HttpClient();
        client.sendRequest("http://" + host + ":" + port + path);
        return client.getContent();
    }

    @Test
    public void cookiesAreSentBackToTheirHostAndPersistentOnesOutliveTheClient() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        HttpClient.initialize(context, "test", "1", "android");

        get("127.0.0.1", "/login");
        assertEquals("sid=abc; visit=1", get("127.0.0.1", "/echo"));
        assertEquals("null", get("localhost", "/echo"));

        // As after a restart: only the cookie with a lifetime was kept.
        HttpClient.initialize(context, "test", "1", "android");
        assertEquals("sid=abc", get("127.0.0.1", "/echo"));
    }
}
