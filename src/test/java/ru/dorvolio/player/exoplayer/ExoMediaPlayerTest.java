/*
 * Runs ExoMediaPlayer under Robolectric against a local HTTP server that serves canned HLS
 * playlists, then checks what the player reports. Each test fills the answers map with a reply for
 * each path before calling play. The server handler reads that map on every request, so a test can
 * change a reply during playback to make reloads fail. The listener built by player() appends
 * states, error codes, size strings and completion to the shared events list, and assertions
 * compare that list in order. The await helper sleeps in real time for background loading and also
 * advances the main looper's fake clock, which drives playback timing.
 */
package ru.dorvolio.player.exoplayer;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.base.MediaPlayer.PlayerState;
import ru.dorvolio.player.metadata.MetadataItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerTest {
    /**
     * Two audio renditions, one subtitle rendition, one closed-caption rendition and two video
     * variants that both use audio group a; vod() serves only the 1280x720 variant's media
     * playlist.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",NAME=\"English\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"ru\",NAME=\"Russian\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"ru\",NAME=\"Subs\"\n"
            + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",LANGUAGE=\"en\",NAME=\"CC\",INSTREAM-ID=\"CC1\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO=\"a\"\nhi/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\"\nlo/index.m3u8\n";
    /**
     * An ended media playlist whose two segments last 5.0 + 4.5 = 9.5 seconds, which is why ten
     * seconds of fake time later reach completion.
     */
    private static final String VOD = "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\na.ts\n#EXTINF:4.5,\nb.ts\n#EXT-X-ENDLIST\n";
    /**
     * A live playlist with no ENDLIST, a program date-time and three date ranges: ad1 ends by
     * DURATION, ad2 carries both END-DATE and DURATION, and the third has no CLASS; its target
     * duration of 6 is why the test idles six seconds to trigger a reload.
     */
    private static final String LIVE = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-PROGRAM-DATE-TIME:2020-01-01T10:00:00Z\n"
            + "#EXT-X-DATERANGE:ID=\"ad1\",CLASS=\"ad\",START-DATE=\"2020-01-01T10:00:02Z\",DURATION=12.5,X-AD-ID=\"7\"\n"
            + "#EXT-X-DATERANGE:ID=\"ad2\",CLASS=\"ad\",START-DATE=\"2020-01-01T10:01:00Z\",END-DATE=\"2020-01-01T10:01:30Z\",DURATION=5\n"
            + "#EXT-X-DATERANGE:ID=\"bad\",START-DATE=\"2020-01-01T10:02:00Z\",DURATION=5\n"
            + "#EXTINF:6.0,\nc.ts\n";

    /**
     * Maps a request path to its reply: a String is sent as a 200 body, an Integer as a bare
     * status code, a Deque as a sequence of replies, and an absent path gives 404.
     */
    private final Map<String, Object> answers = new HashMap<>();
    private HttpServer server;
    /**
     * Shared by all listener callbacks, so the order of states, sizes, codes and completion can be
     * asserted as one list.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the OS pick a free port, which url() reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object answer = answers.get(exchange.getRequestURI().getPath());
            if (answer instanceof java.util.Deque) {
                java.util.Deque<?> queue = (java.util.Deque<?>) answer;
                // A queue hands out its head until one element is left, then repeats that last
                // one; for example [503, LIVE] answers 503 once and LIVE on every later request.
                answer = queue.size() > 1 ? queue.poll() : queue.peek();
            }
            // An Integer reply becomes the status with an empty body, any other non-null reply
            // becomes 200, and only a String supplies body bytes.
            int code = answer instanceof Integer ? (Integer) answer : answer == null ? 404 : 200;
            byte[] body = answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer there is no body, while 0 would select chunked
            // encoding.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Uri url(String path) {
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /**
     * Only the quality restriction varies between tests; every callback is recorded into events as
     * an enum, an Integer code, "complete" or a "WxH" string.
     */
    private ExoMediaPlayer player(Configuration.Quality quality) {
        Configuration configuration = new Configuration(2500, 5000, new OkHttpClient(), "test", quality,
                Configuration.Decoders.AUTO, false);
        ExoMediaPlayer player = new ExoMediaPlayer(RuntimeEnvironment.getApplication(), configuration, false);
        player.setListener(new MediaPlayer.PlaybackListener() {
            @Override public void onError(MediaPlayer.Error error) { events.add(error.code); }
            @Override public void onStateChanged(PlayerState state) { events.add(state); }
            @Override public void onComplete() { events.add("complete"); }
            @Override public void videoSizeChanged(int w, int h, float ratio) { events.add(w + "x" + h); }
        });
        return player;
    }

    /**
     * Polls up to 500 times, each pass sleeping 10 ms of real time and moving the main looper 20
     * ms ahead, so about five real seconds pass before the final assert fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void vod() {
        answers.put("/vod/master.m3u8", MASTER);
        answers.put("/vod/hi/index.m3u8", VOD);
    }

    @Test
    public void playsHlsToTheEndAndSelectsTracks() throws Exception {
        vod();
        ExoMediaPlayer player = player(Configuration.Quality.NO_RESTRICTION);
        List<Integer> bitrates = new ArrayList<>();
        player.setChangeQualityListener(bitrates::add);
        player.play(url("/vod/master.m3u8"), 0);
        await(() -> player.getState() == PlayerState.PLAYING);
        // The size string comes between LOADING and LOADED, so the video size is known before the
        // loaded state is reported.
        assertEquals(Arrays.asList(PlayerState.LOADING, "1280x720", PlayerState.LOADED, PlayerState.PLAYING), events);

        ITrackNames names = info -> info.language + "/" + info.height;
        ITrackSelector audio = player.getAudioTrackProvider();
        // Audio renditions have no height, which is why each name ends in 0.
        assertEquals(Arrays.asList("en/0", "ru/0"), audio.getTracksName(names));
        assertEquals(1, audio.getCurrentTrackIndex()); // Russian is preferred
        audio.selectItem(0);
        assertEquals(0, player.getAudioTrackProvider().getCurrentTrackIndex());

        ITrackSelector video = player.getVideoTracksProvider();
        assertEquals(-1, video.getCurrentTrackIndex()); // adaptive until a track is chosen
        video.selectItem(1);
        assertEquals(1, video.getCurrentTrackIndex());
        assertTrue(events.contains("640x360"));
        // First formats are only noted; a later audio or video change reports the selected video
        // variant's bitrate (the audio switch above, then this one).
        assertEquals(Arrays.asList(2500000, 800000), bitrates);
        // Returning to adaptive gives -1 again, the same as before any track was chosen.
        video.setAdaptive();
        assertEquals(-1, video.getCurrentTrackIndex());

        // Captioning is off, so subtitles can be switched off and start disabled.
        ITrackSelector subtitles = player.getSubtitleTracksProvider();
        assertTrue(subtitles.deactivatable());
        assertEquals(-1, subtitles.getCurrentTrackIndex());
        // CEA-608 captions are not offered as subtitles.
        assertEquals(Arrays.asList("ru/0"), subtitles.getTracksName(names));

        events.clear();
        // Ten seconds of fake time outlast the 9.5-second playlist, so completion followed by
        // STOPPED are the only new events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("complete", PlayerState.STOPPED), events);
    }

    /**
     * The local subtype lets the lambda above be typed as a TrackNameGenerator under a short name.
     */
    interface ITrackNames extends ITrackSelector.TrackNameGenerator {
    }

    @Test
    public void lowQualityRestrictionChoosesTheSmallestVariant() throws Exception {
        vod();
        ExoMediaPlayer player = player(Configuration.Quality.RESTRICT_LOW);
        player.play(url("/vod/master.m3u8"), 0);
        await(() -> player.getState() == PlayerState.PLAYING);
        // Index 1 is the 640x360 variant, the smaller of the two in the master playlist.
        assertEquals(1, player.getVideoTracksProvider().getCurrentTrackIndex());
    }

    @Test
    public void liveStreamRecoversFromServerErrorThenReportsALastingOne() throws Exception {
        answers.put("/live.m3u8", LIVE);
        ExoMediaPlayer player = player(Configuration.Quality.NO_RESTRICTION);
        List<MetadataItem> metadata = new ArrayList<>();
        player.setMetadataListener(metadata::addAll);
        player.play(url("/live.m3u8"), 0);
        await(() -> player.getState() == PlayerState.PLAYING);
        // The player reports -1 as the duration of a stream without an end.
        assertEquals(-1, player.getDuration());
        // The date-time is the playlist's program date-time in epoch milliseconds plus the current
        // playback position.
        assertEquals(1577872800000L + player.getCurrentPosition(), player.getDateTime());
        // Date ranges become metadata: END-DATE wins over DURATION, and one without CLASS is dropped.
        assertEquals(2, metadata.size());
        // ad1 starts 2000 ms after the program date-time and ends 12500 ms after its own start,
        // taken from DURATION=12.5.
        assertEquals(1577872802000L, metadata.get(0).startTimeMs);
        assertEquals(1577872814500L, metadata.get(0).endTimeMs);
        assertEquals("7", metadata.get(0).stringValue("X-AD-ID"));
        // ad2 ends 90000 ms after the program date-time, at its END-DATE, and not at start plus
        // DURATION, which would be 65000.
        assertEquals(1577872890000L, metadata.get(1).endTimeMs);

        // The playlist reload fails once with 503: the player restarts the stream itself.
        answers.put("/live.m3u8", new java.util.ArrayDeque<>(Arrays.asList(503, LIVE)));
        events.clear();
        // Six seconds match the target duration, so the player reloads the playlist and receives
        // the queued 503.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> events.contains(PlayerState.LOADING) && player.getState() == PlayerState.PLAYING);
        // Error codes are recorded as Integers, so finding none shows the restart hid the single
        // failure from the listener.
        assertTrue(events.stream().noneMatch(e -> e instanceof Integer));

        // A lasting failure reaches the listener after one restart.
        answers.put("/live.m3u8", 503);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> events.contains(757));
        // After the lasting error is reported, the player is left in STOPPED.
        assertEquals(PlayerState.STOPPED, player.getState());
    }
}
