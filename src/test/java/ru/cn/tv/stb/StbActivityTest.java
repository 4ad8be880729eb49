package ru.cn.tv.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.cn.di.ApplicationModule;
import ru.cn.di.CatalogueModule;
import ru.cn.di.StbModule;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.Preferences;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.player.SimplePlayer;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.dorvolio.player.base.MediaPlayer;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class StbActivityTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    private ActivityController<StbActivity> controller;

    @After
    public void tearDown() {
        // What the screen registers process-wide (network receiver, remote controllers) goes with it.
        controller.pause().stop().destroy();
        Toothpick.reset();
    }

    /** The screen started on the channel as StartActivity starts it when Utils.isTV(), once its player is built. */
    private SimplePlayerFragment launch(long channelId) {
        // As App starts on a set-top box: its scope, and the tracker AnalyticsManager creates.
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication()).installModules(
                new ApplicationModule(RuntimeEnvironment.getApplication()), new CatalogueModule(), new StbModule());
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StbActivity.class).putExtra("channelId", channelId);
        controller = Robolectric.buildActivity(StbActivity.class, start);
        return (SimplePlayerFragment) controller.setup().get().getSupportFragmentManager().findFragmentById(R.id.id_7f0901de);
    }

    private static SimplePlayer playing(SimplePlayerFragment fragment) throws Exception {
        SimplePlayer player = fragment.getView().findViewById(R.id.simple_player);
        Panels.waitFor(() -> player.getState() == MediaPlayer.PlayerState.PLAYING);
        return player;
    }

    @Test
    public void theChannelOfTheStartIntentPlaysFullScreen() throws Exception {
        // Advanced playback is off by default, so Android's player (Robolectric's) takes channel 101's
        // first location, contractor 2's stream on the backend.
        SimplePlayerFragment fragment = launch(101);
        assertEquals(0, playing(fragment).getPlayerType());
        assertEquals(backend.url() + "live/2/101.m3u8", fragment.getCurrentSource());
        assertEquals(101, fragment.getChannelId());
        assertTrue(!controller.get().isFinishing());
    }

    @Test
    public void withAdvancedPlaybackExoPlayerPlaysTheChannelsStream() throws Exception {
        Preferences.setBoolean(RuntimeEnvironment.getApplication(), "advanced_playback", true);
        SimplePlayerFragment fragment = launch(101);
        assertEquals(5, playing(fragment).getPlayerType());
        assertEquals(backend.url() + "live/2/101.m3u8", fragment.getCurrentSource());
    }

    @Test
    public void aMissingStreamGivesWayToTheNextLocationAndAtTheLastToTheErrorDialog() throws Exception {
        // A user playlist whose streams the server does not have: its location of channel 104 sorts first.
        ContentValues playlist = new ContentValues();
        playlist.put("title", "Мой");
        playlist.put("location", backend.url() + "playlists/my.m3u");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://ru.cn.api.tw/playlists"), playlist);
        SimplePlayerFragment fragment = launch(104);
        playing(fragment);
        assertEquals(backend.url() + "live/1/104.m3u8", fragment.getCurrentSource());

        // The playlist's own channel has no other location.
        Cursor channels = RuntimeEnvironment.getApplication().getContentResolver().query(TvContentProviderContract.channels(), null, null, null, null);
        while (channels.moveToNext() && !channels.getString(channels.getColumnIndex("title")).equals("Свой канал")) { }
        fragment.playChannel(channels.getLong(channels.getColumnIndex("cn_id")), true);
        channels.close();
        Panels.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(android.R.string.VideoView_error_text_unknown)));
    }
}
