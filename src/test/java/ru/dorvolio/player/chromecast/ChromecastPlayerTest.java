/*
 * Plays a stream through a ChromecastPlayer built over a CastSession and checks the states it
 * reports, the start offset, pause, and a seek made while paused. A local HttpServer answers every
 * path with 200 and no body, so the stream URL points at a server that answers. Because the
 * player's updates do not arrive on the test's schedule, await polls the condition and idles the
 * main looper between tries.
 */
package ru.dorvolio.player.chromecast;

import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.base.MediaPlayer.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChromecastPlayerTest {
    private HttpServer server;
    /**
     * Shared by the listener in the test: error codes are added as integers and states as
     * PlayerState.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, which is read back through getAddress when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 s, idling the main looper each round so posted
        // callbacks run. The final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void castsStreamFromOffsetThenPausesAndSeeks() throws Exception {
        ChromecastPlayer player = new ChromecastPlayer(RuntimeEnvironment.getApplication(),
                new CastSession(new CastDevice("Living room")));
        player.setListener(new MediaPlayer.PlaybackListener() {
            @Override public void onError(MediaPlayer.Error error) { events.add(error.code); }
            @Override public void onStateChanged(PlayerState state) { events.add(state); }
            @Override public void onComplete() { events.add("complete"); }
            @Override public void videoSizeChanged(int w, int h, float ratio) { }
        });
        // Starts at 5000 ms, which getCurrentPosition must report once playback is running.
        player.play(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8"), 5000);
        await(() -> player.getState() == PlayerState.PLAYING);
        // Exactly these three states, in this order; any error code would also show up in the
        // list.
        assertEquals(Arrays.asList(PlayerState.LOADING, PlayerState.LOADED, PlayerState.PLAYING), events);
        assertEquals(5000, player.getCurrentPosition());

        player.pause();
        await(() -> player.getState() == PlayerState.PAUSED);
        player.seekTo(20000);
        // 3 s of looper time after the seek must not restart playback: the state stays PAUSED and
        // the position equals the seek target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(20000, player.getCurrentPosition());
        player.resume();
        await(() -> player.getState() == PlayerState.PLAYING);
    }
}
