/*
 * Plays a channel in SimplePlayerFragment against the AppBackend rule's server and checks the
 * MediaScope report the player sends there. The order matters. The scope, tracker, channel rows,
 * playback preference and MediaScope are set up first. Then the activity, its controller and the
 * activity scope's router are set up. Only then is the fragment attached, given its controller and
 * told to play. The test waits for the PLAYING state and the listener events, then polls the
 * server's event log. The first report must carry the stream's parameters and a programme start
 * about a minute back.
 */
package ru.cn.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.cn.di.ApplicationModule;
import ru.cn.domain.Preferences;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.player.SimplePlayer;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.testing.PlayerRows;
import ru.cn.testing.RowsProvider;
import ru.cn.tv.FullScreenActivity;
import ru.cn.tv.mobile.Routable;
import ru.cn.tv.player.controller.TouchPlayerController;
import ru.dorvolio.mediascope.MediaScope;
import ru.dorvolio.mediascope.MediaScopeDeviceType;
import ru.dorvolio.player.base.MediaPlayer;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;
import toothpick.config.Module;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerFragmentTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @After
    public void tearDown() {
        // Resetting after the test keeps this test's scopes out of later ones.
        Toothpick.reset();
    }

    @Test
    public void aChannelPlaysFromItsLocationAndIsReportedToMediaScope() throws Exception {
        // Resetting before opening the scope drops scopes left by earlier tests.
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication())
                .installModules(new ApplicationModule(RuntimeEnvironment.getApplication()));
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        RowsProvider.register();
        // Advanced playback on: the ExoPlayer backend plays the backend's HLS playlist.
        Preferences.setBoolean(RuntimeEnvironment.getApplication(), "advanced_playback", true);
        // Its MediaScope parameters are in the stream's URL, the program date (a minute ago) in its tags.
        PlayerRows.channel(5, backend.url() + "timeshift/play.m3u8?stream=live/5.m3u8&offset=60"
                + "&catid=c5&vcid=v5&vcver=2&accnt=acc&tmsec=first");
        MediaScope.INSTANCE.init("ru.cn.tv", MediaScopeDeviceType.ANDROID, null);

        // The host binds the router its fragments' view models take, as StbActivity does.
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        // The controller is built directly rather than inflated, so onFinishInflate has to be
        // called by hand.
        TouchPlayerController controller = new TouchPlayerController(activity, Robolectric.buildAttributeSet().build());
        controller.onFinishInflate();
        activity.setContentView(controller);
        // The router is bound in a child scope of the application scope, opened for the activity.
        Toothpick.openScopes(activity.getApplication(), activity).installModules(new Module() {{
            bind(Routable.class).toInstance(to -> { });
        }});
        SimplePlayerFragment fragment = new SimplePlayerFragment();
        List<Object> events = new ArrayList<>();
        // Only channelChanged and playing record anything: the channel id as a Long and the
        // playing flag as a Boolean.
        fragment.setListener(new SimplePlayerFragment.SimplePlayerFragmentListener() {
            public void adStarted() { }
            public void adStopped() { }
            public void onChannelInfoLoaded(long channelId, String channelTitle, boolean isFavourite, int number, boolean isDenied) { }
            public void onTelecastInfoLoaded(String title, String description) { }
            public void channelChanged(long channelId) { events.add(channelId); }
            public void telecastChanged(long telecastId) { }
            public void contractorChanged(long contractorId) { }
            public void playing(boolean isPlaying) { events.add(isPlaying); }
            public void minimize() { }
            public void hasSchedule(boolean hasSchedule) { }
            public void videoSizeChanged(int width, int height) { }
        });
        // The fragment is attached synchronously before it gets its controller and the play call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setMediaController(controller);
        DorvolioTracker.setSessionParams(0, 0);
        fragment.playChannel(5, true);

        SimplePlayer player = fragment.getView().findViewById(R.id.simple_player);
        Panels.waitFor(() -> player.getState() == MediaPlayer.PlayerState.PLAYING);
        // Type 5 is the player type expected with advanced playback on.
        assertEquals(5, player.getPlayerType());
        assertTrue(events.contains(5L));
        assertTrue(events.contains(true));

        Request reports = new Request.Builder().url(backend.url() + "tracking/mediascope/events").build();
        // Polls the server's event log until it holds at least one report, then reads it a second
        // time to inspect the first one.
        Panels.waitFor(() -> new JSONArray(new OkHttpClient().newCall(reports).execute().body().string()).length() > 0);
        JSONObject report = new JSONArray(new OkHttpClient().newCall(reports).execute().body().string()).getJSONObject(0);
        // The six fields are joined in order, so the trailing 1 is evtp.
        assertEquals("c5 v5 2 acc first 1", String.join(" ", report.getString("catid"), report.getString("vcid"),
                report.getString("vcver"), report.getString("accnt"), report.getString("tmsec"), report.getString("evtp")));
        // With now at T seconds, fts must be T - 60 give or take 5; for T = 1000 that is 995 to
        // 1005.
        assertEquals(System.currentTimeMillis() / 1000 - 60, report.getLong("fts"), 5);
    }
}
