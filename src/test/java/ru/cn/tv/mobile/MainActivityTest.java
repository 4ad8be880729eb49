package ru.cn.tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.cn.di.ApplicationModule;
import ru.dorvolio.player.base.MediaPlayer;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.tv.mobile.collections.CollectionFragment;
import ru.cn.tv.mobile.renritec.RenritecEmbedPlayerFragment;
import ru.cn.tv.mobile.vod.MovieInfoFragment;
import ru.cn.tv.mobile.vod.SeasonSelectorActivity;
import ru.cn.tv.mobile.vod.SeriesInfoFragment;
import ru.cn.tv.mobile.search.SearchFragment;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppBackend backend = new AppBackend();

    private ActivityController<MainActivity> controller;

    /** The screen goes away, so what its sections still load does not reach the next test. */
    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private MainActivity launch(Intent intent) {
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication())
                .installModules(new ApplicationModule(RuntimeEnvironment.getApplication()));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void launchArgumentsReachTheirScreens() throws Exception {
        MainActivity activity = launch(MobileAppIntents.INSTANCE.reminderTelecast(RuntimeEnvironment.getApplication(), 42L));
        assertEquals(Routable.ACTION_PLAY_TELECAST, activity.getPlayRequest().getAction());
        assertEquals(42L, activity.getPlayRequest().getLongExtra("telecastId", 0));

        activity.onNewIntent(new Intent().putExtra("pdid", "5").putExtra("type", "1").putExtra("catalogItem", "7"));
        assertEquals(Routable.ACTION_PLAY_CHANNEL, activity.getPlayRequest().getAction());
        assertEquals(7L, activity.getPlayRequest().getLongExtra("channelId", 0));

        activity.onNewIntent(new Intent().putExtra("disableAd", true));
        assertTrue(activity.isAdsDisabled());

        activity.onNewIntent(new Intent().putExtra("pdid", "6").putExtra("type", "5").putExtra("collection", "3"));
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof CollectionFragment);
    }

    /** The first shown row of a list with the given id, once it has rows and a layout. */
    private static View firstRow(View root, int listId) throws Exception {
        Panels.waitFor(() -> {
            RecyclerView list = root.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aTappedChannelPlaysInTheFloatingPlayer() throws Exception {
        // Robolectric's MediaPlayer prepares any source the channel's location names.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        MainActivity activity = launch(new Intent());
        View row = firstRow(activity.getWindow().getDecorView(), ru.cn.tv.R.id.recyclerView);
        String title = ((TextView) row.findViewById(R.id.channel_title)).getText().toString();
        row.performClick();

        FloatingPlayerFragment player = (FloatingPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_player_layout);
        Panels.waitFor(() -> player.getPlayer().getState() == MediaPlayer.PlayerState.PLAYING);
        assertEquals("Первый", title);
        assertEquals(101L, player.getPlayer().getChannelId());
        assertFalse(player.isClosed());
    }

    @Test
    public void searchShowsTheRowsFound() throws Exception {
        MainActivity activity = launch(new Intent());
        activity.search("Перв");
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof SearchFragment);
        ListView list = activity.findViewById(android.R.id.list);
        Panels.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.id_7f09028b)).getText().toString());
        }
        assertEquals(java.util.Collections.singletonList("Первый"), titles);
    }

    /** The page the embed player in the floating player's place has loaded, once there is one. */
    private static String embedPlayerPage(FloatingPlayerFragment player) throws Exception {
        Panels.waitFor(() -> player.getVodPlayer() instanceof RenritecEmbedPlayerFragment
                && shadowOf((WebView) ((RenritecEmbedPlayerFragment) player.getVodPlayer()).getView()
                .findViewById(R.id.renritecWebView)).getLastLoadedUrl() != null);
        return shadowOf((WebView) ((RenritecEmbedPlayerFragment) player.getVodPlayer()).getView()
                .findViewById(R.id.renritecWebView)).getLastLoadedUrl();
    }

    @Test
    public void aPickedMovieOpensItsLocationInTheEmbedPlayer() throws Exception {
        MainActivity activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.section_movies);
        View movie = firstRow(activity.getWindow().getDecorView(), R.id.id_7f0902ad);
        String title = ((TextView) movie.findViewById(R.id.title_view)).getText().toString();
        movie.performClick();

        FloatingPlayerFragment player = (FloatingPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_player_layout);
        assertTrue(embedPlayerPage(player).endsWith("/vod/301.mp4"));
        View info = player.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MovieInfoFragment).findFirst().get().getView();
        assertEquals(title, ((TextView) info.findViewById(R.id.id_movie_title)).getText().toString());
        assertEquals("Renritec", ((TextView) info.findViewById(R.id.id_vod_content_provider_name)).getText().toString());
    }

    @Test
    public void aSeriesPlaysTheEpisodeChosenInThePickedSeason() throws Exception {
        MainActivity activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.section_series);
        firstRow(activity.getWindow().getDecorView(), R.id.id_7f0902ad).performClick();
        FloatingPlayerFragment player = (FloatingPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_player_layout);
        Panels.waitFor(() -> player.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SeriesInfoFragment && f.getView() != null));
        View info = player.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SeriesInfoFragment).findFirst().get().getView();

        info.findViewById(R.id.id_7f09022a).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SeasonSelectorActivity> selector = Robolectric.buildActivity(SeasonSelectorActivity.class, pick).setup();
        ListView seasons = selector.get().findViewById(R.id.seasons_list);
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector.get()).getResultIntent());

        RecyclerView episodes = info.findViewById(R.id.id_7f090237);
        // The second season has two episodes, the first three.
        Panels.waitFor(() -> episodes.getAdapter().getItemCount() == 2);
        firstRow(info, R.id.id_7f090237);
        episodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(embedPlayerPage(player).endsWith("/vod/401202.mp4"));
        assertTrue(((TextView) info.findViewById(R.id.id_7f09023d)).getText().toString().endsWith(" 2"));
    }
}
