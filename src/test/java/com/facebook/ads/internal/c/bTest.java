/*
 * Starts a local HTTP server on a free port that records each requested path and answers with a
 * body naming that path. It hands a b one URL through b and another through a, then waits for the
 * callback passed to a. Before the wait, c is expected to return null for the video. Afterwards,
 * both paths must have been requested, and c must return a URI whose file holds the served body.
 */
package com.facebook.ads.internal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bTest {

    @Test
    public void downloadsTheQueuedUrlsThenTellsTheListener() throws Exception {
        // Synchronized because the server's handler threads add to it while the test thread reads
        // it.
        Set<String> asked = Collections.synchronizedSet(new HashSet<String>());
        // Port 0 lets the system pick a free port, which is read back from getAddress below; a
        // backlog of 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the reply, so the client's read can finish.
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            b downloader = new b(RuntimeEnvironment.getApplication());
            downloader.b(base + "/video.mp4");
            downloader.a(base + "/icon.png");
            assertNull(downloader.c(base + "/video.mp4"));

            AtomicBoolean done = new AtomicBoolean();
            downloader.a(() -> done.set(true));
            // Polls for up to about five seconds, 500 rounds of 10 ms, and idles the main looper
            // each round so callbacks posted there can run.
            for (int i = 0; i < 500 && !done.get(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(done.get());
            assertEquals(new HashSet<String>(java.util.Arrays.asList("/video.mp4", "/icon.png")), asked);
            // c now returns a URI string, and its path is the file on disk.
            File cached = new File(Uri.parse(downloader.c(base + "/video.mp4")).getPath());
            assertEquals("body of /video.mp4", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        } finally {
            // Stops at once, even when an assertion above has failed.
            server.stop(0);
        }
    }
}
