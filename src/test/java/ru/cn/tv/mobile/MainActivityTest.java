/*
 * Drives MainActivity on a phone-sized screen against the test backend through simulated taps,
 * swipes and key presses. It covers launch arguments, playing channels, search, movies and series,
 * user playlists, sign-in, collections, the schedule, returning to the screen, settings and the
 * billing pages. launch resets the application scope and builds the activity into controller,
 * which tearDown takes down. The static helpers find sections, the floating player, list rows,
 * toolbar actions, drawer rows and popup menu items, each waiting over drawn frames or by polling
 * until what it needs is laid out. row and tapDrawerRow are public so that other tests can reuse
 * them.
 */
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
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.os.Looper;
import android.widget.EditText;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.cn.di.ApplicationModule;
import ru.cn.domain.PurchaseManager;
import ru.cn.domain.statistics.AppMetrica;
import ru.dorvolio.player.base.MediaPlayer;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.cn.testing.Remote;
import ru.cn.tv.mobile.account.AccountFragment;
import ru.cn.tv.mobile.authorization.SignInActivity;
import ru.cn.tv.mobile.billing.BillingActivity;
import ru.cn.tv.mobile.calendar.CalendarFragment;
import ru.cn.tv.mobile.schedule.ScheduleFragment;
import ru.cn.tv.mobile.collections.CollectionFragment;
import ru.cn.tv.mobile.settings.SettingsActivity;
import ru.cn.tv.mobile.vod.MovieInfoFragment;
import ru.cn.tv.mobile.vod.SeasonSelectorActivity;
import ru.cn.tv.mobile.vod.SeriesInfoFragment;
import ru.cn.tv.player.SimplePlayerFragmentEx;
import ru.cn.tv.playlists.UserPlaylistsFragment;
import ru.cn.tv.mobile.rubric.RubricFragment;
import ru.cn.tv.mobile.search.SearchFragment;
import ru.cn.tv.mobile.stories.NewsFragment;
import ru.cn.tv.mobile.telecast.TelecastInfoFragment;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

/** The phone's screens as a finger reaches them, on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    @Rule
    public AppBackend backend = new AppBackend();

    /**
     * Set by launch; it stays null when a test fails before launching.
     */
    private ActivityController<MainActivity> controller;

    /** The screen goes away, so what its sections still load does not reach the next test. */
    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /**
     * The tracker singleton and a freshly reset application scope are put in place before the
     * activity is built, because the activity uses them when it is set up.
     */
    private MainActivity launch(Intent intent) {
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication())
                .installModules(new ApplicationModule(RuntimeEnvironment.getApplication()));
        // setup and then visible, so the window is attached and views get laid out for taps.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        return controller.get();
    }

    private static Fragment section(MainActivity activity) {
        // The current section is whatever fragment fills main_fragment_layout; it changes as the
        // drawer and the menu navigate.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
    }

    /** The section once it is of the given type. */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) throws Exception {
        // Polls until the section is an instance of the type, so the cast that follows matches the
        // section just seen.
        Panels.waitFor(() -> type.isInstance(section(activity)));
        return type.cast(section(activity));
    }

    private static FloatingPlayerFragment floating(MainActivity activity) {
        return (FloatingPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_player_layout);
    }

    private static SimplePlayerFragmentEx player(MainActivity activity) {
        // The inner player inside the floating player fragment, which reports its channel,
        // telecast, state, source and position.
        return floating(activity).getPlayer();
    }

    private static View firstRow(Activity activity, int listId) throws Exception {
        return firstRow(activity.getWindow().getDecorView(), listId);
    }

    /** The first shown row of a list with the given id, once the screen has laid it out. */
    private static View firstRow(View root, int listId) throws Exception {
        // Needs both the list view and a view holder at adapter position 0;
        // findViewHolderForAdapterPosition gives null until that position is laid out.
        Finger.frames(root, () -> root.findViewById(listId) != null
                && ((RecyclerView) root.findViewById(listId)).findViewHolderForAdapterPosition(0) != null);
        return ((RecyclerView) root.findViewById(listId)).findViewHolderForAdapterPosition(0).itemView;
    }

    private static void playing(MainActivity activity) throws Exception {
        // Polls until the state is PLAYING; any other state keeps the wait going.
        Panels.waitFor(() -> player(activity).getState() == MediaPlayer.PlayerState.PLAYING);
    }

    private static String drawerHead(MainActivity activity) throws Exception {
        // The drawer menu's first row is its head: the sign-in prompt while signed out, and the
        // account name once signed in, as the sign-in test checks.
        return ((TextView) firstRow(activity, R.id.main_menu)
                .findViewById(ru.cn.tv.R.id.titleView)).getText().toString();
    }

    /** Opens the drawer by the toolbar's navigation button; it slides in as the screen's frames draw. */
    private static void openDrawer(MainActivity activity) throws Exception {
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        // Every ImageButton child of the toolbar gets a tap, the navigation button among them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                Finger.tap(toolbar.getChildAt(i));
        android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        // The drawer slides in over several frames, so frames are drawn until it reports itself
        // open at the start edge.
        Finger.frames(drawer, () -> drawer.isDrawerOpen(android.view.Gravity.START));
    }

    /** Opens the drawer and taps its row with the given title. */
    public static void tapDrawerRow(MainActivity activity, int title) throws Exception {
        openDrawer(activity);
        // The parent of the first laid-out row is the menu's RecyclerView; only its laid-out
        // children are searched below.
        RecyclerView menu = (RecyclerView) firstRow(activity, R.id.main_menu).getParent();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(ru.cn.tv.R.id.titleView);
            // Titles are compared with the string resource's text; rows without a titleView are
            // skipped, and every matching row gets a tap.
            if (text != null && text.getText().toString().equals(activity.getString(title))) {
                Finger.tap(menu.getChildAt(i));
            }
        }
    }

    /** Taps the row at the position of the list, once the screen has laid it out. */
    private static void tapRow(ListView list, int position) throws Exception {
        // Child indices count from the first visible position, so position 3 with first visible
        // position 1 is child 2.
        Finger.frames(list, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        Finger.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** The view showing the text in the tree, if any. */
    private static View withText(View view, String text) {
        // Requires an exact match of the full text; the tree is searched depth first, the parent
        // before its children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The toolbar's shown actions, its overflow button last. */
    private static ViewGroup actions(MainActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.main_toolbar);
        // The first ActionMenuView among the toolbar's children holds the shown actions; null when
        // there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ActionMenuView)
                return (ViewGroup) toolbar.getChildAt(i);
        return null;
    }

    /** The toolbar's shown action of the menu item, once there is one. */
    private static View action(MainActivity activity, java.util.function.Predicate<android.view.MenuItem> item) throws Exception {
        ViewGroup actions = actions(activity);
        // Only item views whose menu item passes the predicate count, and the stream is read again
        // on every call, so the frame loop sees views that appear later.
        Supplier<View> shown = () -> java.util.stream.IntStream.range(0, actions.getChildCount()).mapToObj(actions::getChildAt)
                .filter(v -> v instanceof ActionMenuItemView && item.test(((ActionMenuItemView) v).getItemData())).findFirst().orElse(null);
        Finger.frames(actions, () -> shown.get() != null);
        return shown.get();
    }

    /** Taps the toolbar's overflow button, then the item's row in the menu's popup window. */
    private static void tapMenuItem(MainActivity activity, int title) throws Exception {
        ViewGroup actions = actions(activity);
        // The last child of the actions view is taken as the overflow button.
        Finger.tap(actions.getChildAt(actions.getChildCount() - 1));
        // The popup that the overflow opened is the application's latest popup window.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Finger.frames(menu, () -> withText(menu, activity.getString(title)) != null);
        View row = withText(menu, activity.getString(title));
        // Climbs from the matching text up to the view directly inside the popup's ListView, which
        // is the row that takes the tap.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        Finger.tap(row);
    }

    /** The fragment's shown child list of the given type, once it has rows. */
    private static <T extends ListFragment> T listed(Fragment parent, Class<T> type) throws Exception {
        // Takes only the child that is marked visible to the user and has a view, since a pager
        // can hold several pages of which one is current.
        Supplier<Optional<Fragment>> shown = () -> parent.getChildFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null).findFirst();
        // Waits until that child has an adapter with at least one row.
        Panels.waitFor(() -> shown.get().isPresent() && ((ListFragment) shown.get().get()).getListAdapter() != null
                && ((ListFragment) shown.get().get()).getListAdapter().getCount() > 0);
        return type.cast(shown.get().get());
    }

    @Test
    public void launchArgumentsReachTheirScreens() throws Exception {
        // The reminder intent for telecast 42 has the player on that telecast as soon as the
        // activity is set up.
        MainActivity activity = launch(MobileAppIntents.INSTANCE.reminderTelecast(RuntimeEnvironment.getApplication(), 42L));
        assertEquals(42L, player(activity).getCurrentTelecastId());

        // A push intent of type 1 with catalogItem 7 switches the player to channel 7.
        activity.onNewIntent(new Intent().putExtra("pdid", "5").putExtra("type", "1").putExtra("catalogItem", "7"));
        assertEquals(7L, player(activity).getChannelId());
        // A push field that is not a number is ignored.
        activity.onNewIntent(new Intent().putExtra("pdid", "5").putExtra("type", "1").putExtra("catalogItem", "seven"));
        assertEquals(7L, player(activity).getChannelId());

        // The disableAd extra starts another activity with the no-ads purchase action.
        activity.onNewIntent(new Intent().putExtra("disableAd", true));
        assertEquals(Routable.ACTION_PURCHASE_NO_ADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aTappedChannelPlaysInTheFloatingPlayer() throws Exception {
        MainActivity activity = launch(new Intent());
        View row = firstRow(activity, ru.cn.tv.R.id.recyclerView);
        // The first channel row is titled "Первый"; its id, 101, is checked once it plays.
        assertEquals("Первый", ((TextView) row.findViewById(R.id.channel_title)).getText().toString());
        Finger.tap(row);
        playing(activity);
        assertEquals(101L, player(activity).getChannelId());
        // A tapped channel leaves the floating player open.
        assertFalse(floating(activity).isClosed());
        // below it, the rubric related to the telecast's
        TelecastInfoFragment info = (TelecastInfoFragment) floating(activity).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TelecastInfoFragment).findFirst().get();
        // The related rubric arrives after playback starts, so it is waited for.
        Panels.waitFor(() -> info.getRelatedRubric() != null);
        assertEquals("Архив Первого", info.getRelatedRubric().title);
    }

    @Test
    public void searchShowsTheRowsFound() throws Exception {
        launch(new Intent());
        // The phone turned first: the activity is built again and keeps its view models.
        RuntimeEnvironment.setQualifiers("+land");
        // recreate rebuilds the activity under the landscape qualifier, and the new instance is
        // used from here on.
        MainActivity activity = controller.recreate().get();
        // The toolbar's search action opens its field; the typed query goes by the enter key.
        Finger.tap(action(activity, item -> item.getTitle().toString().equals(activity.getString(R.string.search_hint))));
        ((EditText) activity.findViewById(R.id.search_src_text)).setText("Перв");
        // Enter submits the query typed into the search field.
        Remote.press(activity, KeyEvent.KEYCODE_ENTER);
        ListView list = shown(activity, SearchFragment.class).getView().findViewById(android.R.id.list);
        Panels.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Exactly one channel matches the query.
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a new row from the adapter for the check, whatever rows are laid out.
        assertEquals("Первый", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_7f09028b)).getText().toString());
    }

    /** The page the embed player in the floating player's place has loaded, once there is one. */
    private static String embedPlayerPage(MainActivity activity) throws Exception {
        // The WebView sits inside the floating player's view, and its shadow records the last
        // address the WebView was told to load.
        View floating = floating(activity).getView();
        Panels.waitFor(() -> floating.findViewById(R.id.renritecWebView) != null
                && shadowOf((WebView) floating.findViewById(R.id.renritecWebView)).getLastLoadedUrl() != null);
        return shadowOf((WebView) floating.findViewById(R.id.renritecWebView)).getLastLoadedUrl();
    }

    /** The view of the floating player's info fragment of the given type, once it has one. */
    private static View vodInfo(MainActivity activity, Class<? extends Fragment> type) throws Exception {
        Fragment floating = floating(activity);
        // Waits until a child of that type exists and has a view; the lookup after it takes the
        // first child of that type.
        Panels.waitFor(() -> floating.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return floating.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void aPickedMovieOpensItsLocationInTheEmbedPlayer() throws Exception {
        MainActivity activity = launch(new Intent());
        tapMenuItem(activity, R.string.section_movies);
        // The first row of the movies list, whose title is compared with the info below.
        View movie = firstRow(activity, R.id.id_7f0902ad);
        String title = ((TextView) movie.findViewById(R.id.title_view)).getText().toString();
        Finger.tap(movie);

        // The loaded address ends with the movie's file path on the backend.
        assertTrue(embedPlayerPage(activity).endsWith("/vod/301.mp4"));
        View info = vodInfo(activity, MovieInfoFragment.class);
        assertEquals(title, ((TextView) info.findViewById(R.id.id_movie_title)).getText().toString());
        assertEquals("Renritec", ((TextView) info.findViewById(R.id.id_vod_content_provider_name)).getText().toString());

        // A channel afterwards takes the player's place back.
        activity.playChannel(101);
        // Both must hold: the embed WebView is gone from the activity and the regular player is
        // playing.
        Panels.waitFor(() -> activity.findViewById(R.id.renritecWebView) == null
                && player(activity).getState() == MediaPlayer.PlayerState.PLAYING);
        assertEquals(101L, player(activity).getChannelId());
    }

    @Test
    public void aSeriesPlaysTheEpisodeChosenInThePickedSeason() throws Exception {
        MainActivity activity = launch(new Intent());
        tapMenuItem(activity, R.string.section_series);
        Finger.tap(firstRow(activity, R.id.id_7f0902ad));
        View info = vodInfo(activity, SeriesInfoFragment.class);

        // That tap asks for a season by starting another activity for a result.
        Finger.tap(info.findViewById(R.id.id_7f09022a));
        // The intent is only recorded, so the test builds the selector from it and passes the
        // result back itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SeasonSelectorActivity> selector = Robolectric.buildActivity(SeasonSelectorActivity.class, pick).setup().visible();
        ListView seasons = selector.get().findViewById(R.id.seasons_list);
        // Row 1 is the second season.
        tapRow(seasons, 1);
        // The selector's result intent is handed to the activity as if the selector had finished
        // with OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector.get()).getResultIntent());

        RecyclerView episodes = info.findViewById(R.id.id_7f090237);
        // The second season has two episodes, the first three.
        Panels.waitFor(() -> episodes.getAdapter().getItemCount() == 2);
        // Called only for its wait: it returns once the first episode row is laid out.
        firstRow(info, R.id.id_7f090237);
        // Adapter position 1 is the second episode.
        Finger.tap(episodes.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(embedPlayerPage(activity).endsWith("/vod/401202.mp4"));
        // The text of that view ends with a space and the digit 2.
        assertTrue(((TextView) info.findViewById(R.id.id_7f09023d)).getText().toString().endsWith(" 2"));
    }

    /** The playlists' titles once the list shows the given count. */
    private static List<String> playlistTitles(ListView list, int count) throws Exception {
        // Waits for the exact count, so a list that still shows an earlier number of rows keeps
        // the wait going.
        Panels.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each row is built from the adapter without a recycled view, so rows out of view are
            // read as well.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** Types the title (and the address, when the form takes one) and saves. */
    private static void saveForm(String title, String location) {
        // The latest dialog shown is taken as the form that was just opened.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.id_7f09028b)).setText(title);
        // A null location leaves the address field untouched, for forms that take only a title.
        if (location != null) {
            ((EditText) form.findViewById(R.id.id_7f090144)).setText(location);
        }
        // The positive button saves the form.
        Finger.tap(form.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens the playlist's action dialog and picks the given action. */
    private static void playlistAction(Fragment playlists, ListView list, int action) throws Exception {
        // The list's first row opens a dialog of actions, and the second tap picks an action's row
        // by its position.
        tapRow(list, 0);
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), action);
    }

    @Test
    public void aUserPlaylistIsAddedEditedAndRemoved() throws Exception {
        MainActivity activity = launch(new Intent());
        tapMenuItem(activity, R.string.section_playlists);
        Fragment playlists = shown(activity, UserPlaylistsFragment.class);
        ListView list = playlists.getView().findViewById(android.R.id.list);
        // The playlist list starts empty.
        assertEquals(java.util.Collections.emptyList(), playlistTitles(list, 0));

        // The section's add button, item 2, among the toolbar's actions.
        Finger.tap(action(activity, item -> item.getItemId() == 2));
        // The add dialog is a child fragment; running the pending transactions shows it now, so
        // saveForm finds it as the latest dialog.
        playlists.getChildFragmentManager().executePendingTransactions();
        // The new playlist's address points at an m3u file on the backend.
        saveForm("Мой", backend.url() + "playlists/my.m3u");
        assertEquals(java.util.Collections.singletonList("Мой"), playlistTitles(list, 1));

        // Action 0 opens the edit form for the first playlist.
        playlistAction(playlists, list, 0);
        playlists.getChildFragmentManager().executePendingTransactions();
        // The edit form is saved with a new title only.
        saveForm("Дом", null);
        // Polled, since the list can still show the old title; playlistTitles itself waits for one
        // row.
        Panels.waitFor(() -> playlistTitles(list, 1).equals(java.util.Collections.singletonList("Дом")));

        // Action 1 removes the playlist, after which the list is waited back down to zero rows.
        playlistAction(playlists, list, 1);
        playlistTitles(list, 0);
        // Once the list is empty, that view of the section is visible.
        assertEquals(View.VISIBLE, playlists.getView().findViewById(R.id.id_7f09027c).getVisibility());
    }

    @Test
    public void theDrawersSignInShowsTheAccountWhoseScreenLinksADeviceAndLogsOut() throws Exception {
        MainActivity activity = launch(new Intent());
        // While signed out, the drawer head shows the sign-in string.
        assertEquals(activity.getString(R.string.menu_sign_in), drawerHead(activity));
        tapDrawerRow(activity, R.string.menu_sign_in);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // The drawer row starts SignInActivity.
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // Built without visible: the WebView only has to be told its first address.
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // Waits for the address that the sign-in page loads.
        Panels.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The sign-in page, followed as its user "anna" would, ends on the callback.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        // The login query parameter is appended to the page's address, and the redirect is not
        // followed, so its Location can be handed on.
        try (Response login = browser.newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl() + "&login=anna").build()).execute()) {
            // The WebView client receives the redirect target as if the WebView were following it,
            // which completes the sign-in.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login.header("Location"));
        }
        // Once signed in, the drawer head shows the account's name.
        Panels.waitFor(() -> drawerHead(activity).equals("anna"));

        openDrawer(activity);
        // The drawer's head row opens the account section.
        Finger.tap(firstRow(activity, R.id.main_menu));
        shown(activity, AccountFragment.class);
        Panels.waitFor(() -> ((TextView) activity.findViewById(ru.cn.tv.R.id.nameView)).getText().toString().equals("anna"));
        Finger.tap(activity.findViewById(ru.cn.tv.R.id.linkButton));
        // The link button starts an activity with the link-device action.
        assertEquals(Routable.ACTION_LINK_DEVICE, shadowOf(activity).getNextStartedActivity().getAction());
        Finger.tap(activity.findViewById(ru.cn.tv.R.id.logoutButton));
        // After logout the head shows the sign-in prompt again.
        Panels.waitFor(() -> drawerHead(activity).equals(activity.getString(R.string.menu_sign_in)));
    }

    @Test
    public void aCollectionsStoryOpensItsTelecastsWhichPlay() throws Exception {
        MainActivity activity = launch(new Intent());
        // A push of type 5 with collection 1000 opens that collection.
        activity.onNewIntent(new Intent().putExtra("pdid", "6").putExtra("type", "5").putExtra("collection", "1000"));
        Fragment collection = shown(activity, CollectionFragment.class);
        ViewPager pages = collection.getView().findViewById(R.id.id_7f0901b7);
        // The collection has two pages.
        Panels.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        // A finger swipes to the second page.
        Finger.swipe(pages, 0.8f, 0.5f, -600, 0);
        // After the swipe the pager is on page index 1.
        assertEquals(1, pages.getCurrentItem());

        NewsFragment stories = listed(collection, NewsFragment.class);
        // Column 1 of the story cursor's first row holds its title.
        assertEquals("Утро", ((android.database.Cursor) stories.getListAdapter().getItem(0)).getString(1));
        tapRow(stories.getListView(), 0);
        // The story opens a rubric, and the rubric's current list of telecasts is waited for.
        TelecastsListFragment telecasts = listed(shown(activity, RubricFragment.class), TelecastsListFragment.class);
        // The first telecast row comes after the list's header views, so its position equals the
        // header count.
        tapRow(telecasts.getListView(), telecasts.getListView().getHeaderViewsCount());
        // The tapped row's id, item 0 of the adapter, is the telecast now playing.
        assertEquals(telecasts.getListAdapter().getItemId(0), player(activity).getCurrentTelecastId());
    }

    @Test
    public void theDrawersCollectionRowsOpenTheirTopRubrics() throws Exception {
        MainActivity activity = launch(new Intent());
        int[] rows = {R.string.menu_highlights, R.string.menu_tv_recordings, R.string.menu_watch_history};
        // For each row, i runs 0, 1, 2, so the expected counts are 1, 2 and 3.
        for (int i = 0; i < rows.length; i++) {
            tapDrawerRow(activity, rows[i]);
            // Their rubrics hold one, two and three telecasts.
            assertEquals(i + 1, listed(shown(activity, CollectionFragment.class), TelecastsListFragment.class).getListAdapter().getCount());
            // Back returns to the previous section before the next row is tapped.
            Remote.press(activity, KeyEvent.KEYCODE_BACK);
        }

        // Back from another section, a collection's view is built again with its pages.
        tapDrawerRow(activity, rows[0]);
        // The first collection's fragment instance is kept so it can be compared after navigating
        // away.
        CollectionFragment first = shown(activity, CollectionFragment.class);
        tapDrawerRow(activity, rows[1]);
        // Waits until another section has replaced it.
        Panels.waitFor(() -> section(activity) != first);
        Remote.press(activity, KeyEvent.KEYCODE_BACK);
        // Back restores the same instance, whose view is then built again.
        Panels.waitFor(() -> section(activity) == first);
        ViewPager pages = first.getView().findViewById(R.id.id_7f0901b7);
        // The rebuilt view's pager holds one page.
        Panels.waitFor(() -> pages.getAdapter().getCount() == 1);
    }

    @Test
    public void thePlayingChannelsScheduleOpensOnItsDayAndAFinishedTelecastPlays() throws Exception {
        MainActivity activity = launch(new Intent());
        // The first channel, 101, tapped in the list.
        Finger.tap(firstRow(activity, ru.cn.tv.R.id.recyclerView));
        // Channel 101 is playing before the schedule opens.
        playing(activity);
        tapMenuItem(activity, R.string.section_schedule);
        Fragment calendar = shown(activity, CalendarFragment.class);
        // Each page of the calendar's pager is one day.
        ViewPager days = calendar.getView().findViewById(R.id.calendar_pager);
        Panels.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        // The day of the telecast on air, which is today unless it began before midnight.
        java.util.Calendar onAir = player(activity).getCurrentTelecastDate();
        // Formats as a weekday, a day number and a short month name, taken from the telecast's
        // date when the player has one and from the current time otherwise.
        assertEquals(android.text.format.DateFormat.format("EEE, d MMM", onAir != null ? onAir : java.util.Calendar.getInstance()).toString(),
                days.getAdapter().getPageTitle(days.getCurrentItem()).toString());

        // The telecast that yesterday's first row gave is the one the player now plays.
        assertEquals(playYesterdaysFirst(activity, calendar), player(activity).getCurrentTelecastId());
    }

    /** Taps the first telecast of the day before in the shown calendar; the id of the telecast tapped. */
    private static long playYesterdaysFirst(MainActivity activity, Fragment calendar) throws Exception {
        // The day before has only finished telecasts, which play from their records.
        // The maximized player is dragged down out of the schedule's way, and a finger swipes to the day before.
        ViewPager days = calendar.getView().findViewById(R.id.calendar_pager);
        // The pager must hold more than one day before the swipe.
        Panels.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        // Drags 900 px down from the player's centre.
        Finger.swipe(player(activity).getView(), 0.5f, 0.5f, 0, 900);
        // The current page before the swipe is today's.
        int today = days.getCurrentItem();
        // From 20% across, 600 px to the right, which moves back one page.
        Finger.swipe(days, 0.2f, 0.5f, 600, 0);
        assertEquals(today - 1, days.getCurrentItem());
        // The current page's schedule list, once it has rows.
        ScheduleFragment yesterday = listed(calendar, ScheduleFragment.class);
        tapRow(yesterday.getListView(), 0);
        // The tapped row's adapter id is returned.
        return yesterday.getListAdapter().getItemId(0);
    }

    /** Another screen over it (or Home), then back: the player's onStop and the screen's return. */
    private void awayAndBack() {
        // pause and then stop, as when another screen covers the activity.
        controller.pause().stop();
        // restart and then resume, as on coming back.
        controller.restart().resume();
    }

    @Test
    public void theFloatingPlayerPlaysAgainOnReturnUnlessClosed() throws Exception {
        MainActivity activity = launch(new Intent());
        // 102, without timeshift, plays its saved stream again.
        RecyclerView channels = (RecyclerView) firstRow(activity, ru.cn.tv.R.id.recyclerView).getParent();
        // Adapter position 1 is the second channel, 102.
        Finger.tap(channels.findViewHolderForAdapterPosition(1).itemView);
        // The channel id is waited for before the state, so a PLAYING state left over from before
        // does not count.
        Panels.waitFor(() -> player(activity).getChannelId() == 102);
        playing(activity);
        // The settings row starts another screen; awayAndBack then stops and resumes this one.
        tapDrawerRow(activity, R.string.menu_settings);
        awayAndBack();
        playing(activity);
        // The same channel plays after coming back.
        assertEquals(102L, player(activity).getChannelId());

        // 101, with timeshift, tapped under the player swiped down.
        Finger.swipe(player(activity).getView(), 0.5f, 0.5f, 0, 900);
        // The first row is channel 101.
        Finger.tap(firstRow(activity, ru.cn.tv.R.id.recyclerView));
        Panels.waitFor(() -> player(activity).getChannelId() == 101);
        playing(activity);
        // The live source before leaving, compared after coming back.
        String live = player(activity).getCurrentSource();
        tapDrawerRow(activity, R.string.menu_settings);
        controller.pause().stop();
        // Stopping the activity also stops the player.
        assertEquals(MediaPlayer.PlayerState.STOPPED, player(activity).getState());
        controller.restart().resume();
        playing(activity);
        // The same source plays again after the return.
        assertEquals(live, player(activity).getCurrentSource());

        // A record dragged to about its middle resumes there.
        tapMenuItem(activity, R.string.section_schedule);
        // Leaves yesterday's first telecast playing from its record.
        playYesterdaysFirst(activity, shown(activity, CalendarFragment.class));
        playing(activity);
        // Thirty frames let the player settle before its seek bar is read.
        Finger.frames(player(activity).getView(), 30);
        View bar = player(activity).getView().findViewById(R.id.id_7f09014d);
        // When the bar is hidden, a tap on the player shows its controls.
        if (!bar.isShown())
            Finger.tap(player(activity).getView());
        // Starts at 10% of the width and moves 40% to the right, ending at 50%.
        Finger.swipe(bar, 0.1f, 0.5f, bar.getWidth() * 4 / 10, 0);
        // Passing a third of the duration shows that the seek took effect.
        Panels.waitFor(() -> player(activity).getCurrentPosition() > player(activity).getDuration() / 3);
        // The position before leaving.
        int at = player(activity).getCurrentPosition();
        awayAndBack();
        playing(activity);
        // Allows up to 10,000 ms of drift: 1,800,000 ms before and 1,805,000 ms after passes.
        assertTrue(Math.abs(player(activity).getCurrentPosition() - at) < 10_000);

        // A player closed by a swipe stays silent.
        View shown = player(activity).getView();
        // Down 900 px to minimize, then 700 px left to close, the same moves as in the floating
        // player test.
        Finger.swipe(shown, 0.5f, 0.5f, 0, 900);
        Finger.swipe(shown, 0.5f, 0.5f, -700, 0);
        // Closing stops the player.
        Panels.waitFor(() -> player(activity).getState() == MediaPlayer.PlayerState.STOPPED);
        tapDrawerRow(activity, R.string.menu_settings);
        awayAndBack();
        // Thirty frames give any restart time to show, and the state must still be STOPPED after
        // them.
        Finger.frames(shown, 30);
        assertEquals(MediaPlayer.PlayerState.STOPPED, player(activity).getState());
    }

    /** The row of the settings page's list that shows the preference, once laid out. */
    public static View row(PreferenceFragmentCompat page, Preference preference) throws Exception {
        RecyclerView list = page.getListView();
        // The preference list's adapter maps a preference to its adapter position.
        int at = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        // Waits until that position is laid out.
        Finger.frames(list, () -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    @Test
    public void theSettingsContractorPickedOpensItsSignIn() throws Exception {
        MainActivity activity = launch(new Intent());
        tapDrawerRow(activity, R.string.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().visible();
        // A supplier, because the fragment in main_fragment_layout changes after the accounts row
        // is tapped.
        Supplier<PreferenceFragmentCompat> page = () -> (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        Finger.tap(row(page.get(), page.get().findPreference("accounts")));
        // Waits until the accounts row is gone and a preference screen is set, the page that lists
        // contractors.
        Panels.waitFor(() -> page.get().findPreference("accounts") == null && page.get().getPreferenceScreen() != null);
        // The first preference is the contractor that gets picked.
        Finger.tap(row(page.get(), page.get().getPreferenceScreen().getPreference(0)));
        // Picking a contractor finishes settings.
        assertTrue(screen.get().isFinishing());

        // The settings screen's result is handed back to MainActivity by the test.
        shadowOf(activity).receiveResult(settings, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in intent carries contractor 1.
        assertEquals(1L, signIn.getLongExtra("contractor", -1));
    }

    @Test
    public void theToolbarsNavigationButtonOpensTheDrawer() throws Exception {
        // openDrawer waits for the drawer itself, so a drawer that never opens fails the test
        // there.
        openDrawer(launch(new Intent()));
    }

    /** The billing screen the intent starts, once its page has an address. */
    private static ActivityController<BillingActivity> billing(Intent intent) throws Exception {
        // setup without visible; the address that the WebView loads is what gets waited for.
        ActivityController<BillingActivity> screen = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        Panels.waitFor(() -> shadowOf((WebView) screen.get().findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return screen;
    }

    /** The page a browser gets at the address. */
    private static String served(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Reads the whole body as a string, and try-with-resources closes the response.
            return response.body().string();
        }
    }

    /** Calls the billing page's store object as the page's script does. */
    private static void callStore(WebView web, String method, String... args) throws Exception {
        // The object that the activity registered under the name store for the page's script.
        Object store = shadowOf(web).getJavascriptInterface("store");
        // Looks up a public method with one String parameter per argument, so two arguments look
        // up method(String, String).
        Method call = store.getClass().getMethod(method, Collections.nCopies(args.length, String.class).toArray(new Class<?>[0]));
        // setAccessible lets the call go through even when the method's class is not public.
        call.setAccessible(true);
        // The cast to Object[] passes the strings as the argument list rather than as one array
        // argument.
        call.invoke(store, (Object[]) args);
    }

    @Test
    public void theDrawersDisableAdsPageSellsThroughTheStoreWhichDeclines() throws Exception {
        // The purchase manager is initialised before the store object gets used.
        PurchaseManager.Init(RuntimeEnvironment.getApplication());
        MainActivity activity = launch(new Intent());
        tapDrawerRow(activity, R.string.menu_disable_ads);
        Intent noAds = shadowOf(activity).getNextStartedActivity();
        // The package manager resolves the intent to BillingActivity.
        assertEquals(BillingActivity.class.getName(), activity.getPackageManager().resolveActivity(noAds, 0).activityInfo.name);
        ActivityController<BillingActivity> screen = billing(noAds);
        WebView web = screen.get().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The office page of contractor 2, whose address ends with the fragment for packet 2.
        assertTrue(page, page.startsWith(backend.url() + "office/2/") && page.endsWith("#/packet/2/"));

        // Its Buy button, as the page calls the store object it was handed; the page's stop closes it.
        Matcher buy = Pattern.compile("store\\.purchase\\('([^']*)', '([^']*)'\\)").matcher(served(page));
        // The served page must contain a store.purchase call with two quoted arguments.
        assertTrue(buy.find());
        // Calls purchase with the page's two quoted arguments.
        callStore(web, "purchase", buy.group(1), buy.group(2));
        // The store's answer is loaded into the WebView as script that reports the purchase as not
        // made.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("purchaseEvent.purchased = false"));
        // After pause and stop, the billing screen is finishing.
        assertTrue(screen.pause().stop().get().isFinishing());
    }

    @Test
    public void theDrawersPromoCodesPageAcceptsAKnownCodeAndRefusesAnEmptyOne() throws Exception {
        // Event reporting is set up before the code is accepted, because the check below reads the
        // tracked events.
        AppMetrica.init(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = launch(new Intent());
        tapDrawerRow(activity, R.string.menu_promo_codes);
        WebView web = billing(shadowOf(activity).getNextStartedActivity()).get().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The promo code page, whose form posts to check.
        assertTrue(page, page.startsWith(backend.url() + "promocode/") && served(page).contains("<form action=\"check\""));

        // The form sends the code typed in to check?code=; the answer to a known one calls the store object.
        Matcher accept = Pattern.compile("store\\.acceptPromoCode\\('([^']*)'\\)")
                .matcher(served(HttpUrl.get(page).resolve("check?code=SPRING").toString()));
        // The answer for the code SPRING calls acceptPromoCode.
        assertTrue(accept.find());
        callStore(web, "acceptPromoCode", accept.group(1));
        // Moves the main looper's clock 21 seconds ahead, so work posted with a delay of up to
        // that runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Each poll idles every looper so that background work can post its results, then reads
        // the backend's tracked events.
        Panels.waitFor(() -> {
            ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
            return served(backend.url() + "tracking/events").contains("\"_message\":\"code=SPRING\"");
        });
        // An empty code is answered with an element whose id is refused.
        assertTrue(served(HttpUrl.get(page).resolve("check?code=").toString()).contains("id=\"refused\""));
    }

    @Test
    public void theDrawersFeedbackRowMailsTheReport() throws Exception {
        MainActivity activity = launch(new Intent());
        tapDrawerRow(activity, R.string.menu_feedback);
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first recipient comes from the app's string resource.
        assertEquals(activity.getString(R.string.string_7f0f010d), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The report text includes the device's IP, the loopback address in the test.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IP: 127.0.0.1"));
    }

    @Test
    public void aFingerOnADeniedChannelsBuyOpensItsContractorsOfficePageWhoseCloseFinishesIt() throws Exception {
        MainActivity activity = launch(new Intent());
        // Channel 108 is denied, so its player shows the buy control.
        activity.playChannel(108);
        View buy = player(activity).getView().findViewById(R.id.id_7f0901d9);
        // The floating player moves into place over the display's frames.
        Finger.frames(buy, () -> buy.isShown() && buy.hasOnClickListeners() && floating(activity).isMaximized() && !floating(activity).isClosed());
        // The buy tap opens a confirmation dialog.
        Finger.tap(buy);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the confirmation starts the billing screen.
        Finger.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        ActivityController<BillingActivity> screen = billing(shadowOf(activity).getNextStartedActivity());
        WebView web = screen.get().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The office page of contractor 1, with the channel number in its address.
        assertTrue(page, page.startsWith(backend.url() + "office/1/") && page.contains("108"));

        // Its Close link, as the WebView asks its client about a followed link.
        Matcher close = Pattern.compile("<a id=\"close\" href=\"([^\"]*)\"").matcher(served(page));
        // The page must have a link whose id is close.
        assertTrue(close.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, close.group(1));
        // The client call alone finishes the activity.
        assertTrue(screen.get().isFinishing());
    }
}
