package ru.cn.tv.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.cn.di.ApplicationModule;
import ru.cn.di.CatalogueModule;
import ru.cn.di.StbModule;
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

    @Test
    public void theChannelOfTheStartIntentPlaysFullScreen() throws Exception {
        // As App starts on a set-top box: its scope, and the tracker AnalyticsManager creates.
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication()).installModules(
                new ApplicationModule(RuntimeEnvironment.getApplication()), new CatalogueModule(), new StbModule());
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        // Channel 101's first location (contractor 2's), as TvContentProvider gives it from the backend.
        String location = backend.url() + "live/2/101.m3u8";
        // Advanced playback is off by default, so Android's player (Robolectric's) takes the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(location)), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // What StartActivity passes on when Utils.isTV().
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StbActivity.class).putExtra("channelId", 101L);
        controller = Robolectric.buildActivity(StbActivity.class, start);
        StbActivity activity = controller.setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.id_7f0901de);
        SimplePlayer player = fragment.getView().findViewById(R.id.simple_player);
        Panels.waitFor(() -> player.getState() == MediaPlayer.PlayerState.PLAYING);
        assertEquals(0, player.getPlayerType());
        assertEquals(101, ((SimplePlayerFragment) fragment).getChannelId());
        assertTrue(!activity.isFinishing());
    }
}
