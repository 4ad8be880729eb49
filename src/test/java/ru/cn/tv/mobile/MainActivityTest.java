package ru.cn.tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import ru.cn.di.ApplicationModule;
import ru.cn.domain.account.AccountUseCase;
import ru.dorvolio.auth.Auth;
import ru.dorvolio.auth.data.Account;
import ru.dorvolio.auth.data.CodeAuthChallenge;
import ru.dorvolio.player.base.MediaPlayer;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.tv.mobile.account.AccountFragment;
import ru.cn.tv.mobile.authorization.SignInActivity;
import ru.cn.tv.mobile.calendar.CalendarFragment;
import ru.cn.tv.mobile.schedule.ScheduleFragment;
import ru.cn.tv.mobile.collections.CollectionFragment;
import ru.cn.tv.mobile.settings.SettingsActivity;
import ru.cn.tv.mobile.settings.accounts.AccountsActivity;
import ru.cn.tv.mobile.renritec.RenritecEmbedPlayerFragment;
import ru.cn.tv.mobile.vod.MovieInfoFragment;
import ru.cn.tv.mobile.vod.SeasonSelectorActivity;
import ru.cn.tv.mobile.vod.SeriesInfoFragment;
import ru.cn.tv.playlists.UserPlaylistsFragment;
import ru.cn.tv.mobile.rubric.RubricFragment;
import ru.cn.tv.mobile.search.SearchFragment;
import ru.cn.tv.mobile.stories.NewsFragment;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;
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
        Panels.waitFor(() -> player.getVodPlayer() instanceof RenritecEmbedPlayerFragment);
        WebView web = ((RenritecEmbedPlayerFragment) player.getVodPlayer()).getView().findViewById(R.id.renritecWebView);
        Panels.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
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

        // A channel afterwards takes the player's place back.
        activity.playChannel(101);
        Panels.waitFor(() -> player.getVodPlayer() == null && player.getPlayer().getState() == MediaPlayer.PlayerState.PLAYING);
        assertEquals(101L, player.getPlayer().getChannelId());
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

    /** The playlists' titles once the list shows the given count. */
    private static List<String> playlistTitles(ListView list, int count) throws Exception {
        Panels.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** Types the title (and the address, when the form takes one) and saves. */
    private static void saveForm(String title, String location) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.id_7f09028b)).setText(title);
        if (location != null) {
            ((EditText) form.findViewById(R.id.id_7f090144)).setText(location);
        }
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aUserPlaylistIsAddedEditedAndRemoved() throws Exception {
        MainActivity activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.section_playlists);
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof UserPlaylistsFragment);
        Fragment playlists = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        ListView list = playlists.getView().findViewById(android.R.id.list);
        assertEquals(java.util.Collections.emptyList(), playlistTitles(list, 0));

        playlists.onOptionsItemSelected(new RoboMenuItem(2));
        playlists.getChildFragmentManager().executePendingTransactions();
        saveForm("Мой", backend.url() + "playlists/my.m3u");
        assertEquals(java.util.Collections.singletonList("Мой"), playlistTitles(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        playlists.getChildFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        playlists.getChildFragmentManager().executePendingTransactions();
        saveForm("Дом", null);
        Panels.waitFor(() -> playlistTitles(list, 1).equals(java.util.Collections.singletonList("Дом")));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        playlists.getChildFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        playlistTitles(list, 0);
        assertEquals(View.VISIBLE, playlists.getView().findViewById(R.id.id_7f09027c).getVisibility());
    }

    private static String drawerHead(MainActivity activity) throws Exception {
        return ((TextView) firstRow(activity.getWindow().getDecorView(), R.id.main_menu)
                .findViewById(ru.cn.tv.R.id.titleView)).getText().toString();
    }

    /** Follows the sign-in page as its user "anna" would, up to the callback it ends on. */
    private static String signInCallback(String page) throws Exception {
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response login = browser.newCall(new Request.Builder().url(page + "&login=anna").build()).execute()) {
            return login.header("Location");
        }
    }

    @Test
    public void signingInOpensTheChosenContractorsSignInPage() throws Exception {
        MainActivity activity = launch(new Intent());
        assertEquals(activity.getString(R.string.menu_sign_in), drawerHead(activity));
        firstRow(activity.getWindow().getDecorView(), R.id.main_menu).performClick();

        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountsActivity.class.getName(), choose.getComponent().getClassName());
        AccountsActivity chooser = Robolectric.buildActivity(AccountsActivity.class, choose).setup().get();
        PreferenceFragmentCompat contractors = (PreferenceFragmentCompat) chooser.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_layout);
        Panels.waitFor(() -> contractors.getPreferenceScreen() != null && contractors.getPreferenceScreen().getPreferenceCount() > 0);
        contractors.getPreferenceScreen().getPreference(0).performClick();
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(1L, signIn.getLongExtra("contractor", 0));
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        WebView web = page.findViewById(R.id.webView);
        Panels.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInCallback(shadowOf(web).getLastLoadedUrl()));
        Panels.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Account account = Auth.INSTANCE.getContractorAuth(1).account()
                .filter(a -> a instanceof Account.Personal).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals("anna", ((Account.Personal) account).getUsername());
    }

    @Test
    public void thePersonalAccountIsInTheDrawerAndItsScreenLinksADeviceAndLogsOut() throws Exception {
        MainActivity activity = launch(new Intent());
        AccountUseCase useCase = new AccountUseCase();
        CodeAuthChallenge challenge = useCase.challenge(0L, "ptv29783051://callback").blockingFirst();
        assertTrue(useCase.complete(challenge, signInCallback(challenge.getAuthUrl())).blockingFirst());
        Panels.waitFor(() -> drawerHead(activity).equals("anna"));

        firstRow(activity.getWindow().getDecorView(), R.id.main_menu).performClick();
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof AccountFragment);
        Panels.waitFor(() -> ((TextView) activity.findViewById(ru.cn.tv.R.id.nameView)).getText().toString().equals("anna"));
        activity.findViewById(ru.cn.tv.R.id.linkButton).performClick();
        assertEquals(Routable.ACTION_LINK_DEVICE, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(ru.cn.tv.R.id.logoutButton).performClick();
        Panels.waitFor(() -> drawerHead(activity).equals(activity.getString(R.string.menu_sign_in)));
    }

    /** The first fragment of the given type among the fragment's children, once its list has rows. */
    private static <T extends ListFragment> T listed(Fragment parent, Class<T> type) throws Exception {
        Panels.waitFor(() -> parent.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f)
                && f.getView() != null && ((ListFragment) f).getListAdapter() != null && ((ListFragment) f).getListAdapter().getCount() > 0));
        return type.cast(parent.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void aCollectionsStoryOpensItsTelecastsWhichPlay() throws Exception {
        MainActivity activity = launch(new Intent());
        activity.onNewIntent(new Intent().putExtra("pdid", "6").putExtra("type", "5").putExtra("collection", "1000"));
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof CollectionFragment);
        Fragment collection = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        ViewPager pages = collection.getView().findViewById(R.id.id_7f0901b7);
        Panels.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);

        NewsFragment stories = listed(collection, NewsFragment.class);
        assertEquals("Утро", ((android.database.Cursor) stories.getListAdapter().getItem(0)).getString(1));
        stories.getListView().performItemClick(null, 0, 1007);
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof RubricFragment);

        TelecastsListFragment telecasts = listed(activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_layout), TelecastsListFragment.class);
        ListView list = telecasts.getListView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(Routable.ACTION_PLAY_TELECAST, activity.getPlayRequest().getAction());
        assertEquals(telecasts.getListAdapter().getItemId(0), activity.getPlayRequest().getLongExtra("telecastId", 0));
    }

    @Test
    public void thePlayingChannelsScheduleOpensOnItsDayAndAFinishedTelecastPlays() throws Exception {
        MainActivity activity = launch(new Intent());
        FloatingPlayerFragment player = (FloatingPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_player_layout);
        activity.playChannel(101);
        Panels.waitFor(() -> player.getPlayer().getState() == MediaPlayer.PlayerState.PLAYING);
        shadowOf(activity).clickMenuItem(R.id.section_schedule);
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof CalendarFragment);
        Fragment calendar = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        ViewPager days = calendar.getView().findViewById(R.id.calendar_pager);
        Panels.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        // The day of the telecast on air, which is today unless it began before midnight.
        java.util.Calendar onAir = player.getPlayer().getCurrentTelecastDate();
        assertEquals(android.text.format.DateFormat.format("EEE, d MMM", onAir != null ? onAir : java.util.Calendar.getInstance()).toString(),
                days.getAdapter().getPageTitle(days.getCurrentItem()).toString());

        // The day before has only finished telecasts, which play from their records.
        days.setCurrentItem(days.getCurrentItem() - 1);
        Panels.waitFor(() -> calendar.getChildFragmentManager().getFragments().stream().anyMatch(f -> f.getUserVisibleHint()
                && f instanceof ScheduleFragment && ((ScheduleFragment) f).getListAdapter().getCount() > 0));
        ScheduleFragment yesterday = (ScheduleFragment) calendar.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getUserVisibleHint() && f instanceof ScheduleFragment).findFirst().get();
        yesterday.getListView().performItemClick(null, 0, 0);
        assertEquals(Routable.ACTION_PLAY_TELECAST, activity.getPlayRequest().getAction());
        assertEquals(yesterday.getListAdapter().getItemId(0), activity.getPlayRequest().getLongExtra("telecastId", 0));
    }

    @Test
    public void theDrawersSettingsRowOpensTheSettings() throws Exception {
        MainActivity activity = launch(new Intent());
        firstRow(activity.getWindow().getDecorView(), R.id.main_menu);
        RecyclerView menu = activity.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(ru.cn.tv.R.id.titleView);
            if (title != null && title.getText().toString().equals(activity.getString(R.string.menu_settings))) {
                menu.getChildAt(i).performClick();
            }
        }
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
