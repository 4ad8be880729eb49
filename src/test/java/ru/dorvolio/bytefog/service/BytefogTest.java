package ru.dorvolio.bytefog.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.exoplayer.Configuration;
import ru.dorvolio.player.exoplayer.ExoMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BytefogTest {
    private HttpServer source;
    private BytefogService service;

    @Before
    public void start() throws Exception {
        source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        source.createContext("/tv/", exchange -> {
            byte[] body = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nseg/1.ts\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        source.start();
    }

    @After
    public void stop() {
        source.stop(0);
        service.onDestroy();
    }

    @Test
    public void magnetBecomesLocalHlsThatPlaysAndCancelledStreamReportsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(BytefogService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BytefogService.class),
                service.onBind(new Intent().putExtra("EXTRA_UID", "uid-1")));
        BytefogConfig config = new BytefogConfig();
        config.setUid("uid-1");
        Bytefog.initialize(app, config);
        Instance bytefog = Bytefog.instance();
        List<Object> events = new ArrayList<>();
        bytefog.setListener(new InstanceListener() {
            @Override public void onStreamError(int code) { events.add(code); }
            @Override public boolean onBytefogServiceDown() { return false; }
            @Override public void onBytefogServiceReady() { events.add("ready"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bytefog.isReady());
        assertEquals("ready", events.get(0));

        String sourceUrl = "http://127.0.0.1:" + source.getAddress().getPort() + "/tv/ch1.m3u8";
        String local = bytefog.convertBytefogMagnetToHlsPlaylistUri(
                "magnet:?xt=urn:btih:c0ffee&dn=ch1&xs=" + Uri.encode(sourceUrl));
        assertTrue(local, local.matches("http://127\\.0\\.0\\.1:\\d+/hls/c0ffee/index\\.m3u8"));
        assertNull(bytefog.convertBytefogMagnetToHlsPlaylistUri("magnet:?dn=no-hash"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(local).build()).execute()) {
            assertTrue(response.body().string().contains("http://127.0.0.1:" + source.getAddress().getPort() + "/tv/seg/1.ts"));
        }

        ExoMediaPlayer player = new ExoMediaPlayer(app, new Configuration(2500, 5000, new OkHttpClient(), "test",
                Configuration.Quality.NO_RESTRICTION, Configuration.Decoders.AUTO, false), false);
        List<Integer> errors = new ArrayList<>();
        player.setListener(new MediaPlayer.PlaybackListener() {
            @Override public void onError(MediaPlayer.Error error) { errors.add(error.code); }
            @Override public void onStateChanged(MediaPlayer.PlayerState state) { }
            @Override public void onComplete() { }
            @Override public void videoSizeChanged(int w, int h, float ratio) { }
        });
        player.play(Uri.parse(local), 0);
        for (int i = 0; i < 300 && player.getState() != MediaPlayer.PlayerState.PLAYING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(MediaPlayer.PlayerState.PLAYING, player.getState());

        // Once cancelled the stream is gone: the engine reports it and the player fails.
        bytefog.cancelAllRequests();
        player.play(Uri.parse(local), 0);
        for (int i = 0; i < 300 && errors.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(757, (int) errors.get(0));
        assertTrue(events.contains(2));
    }
}
