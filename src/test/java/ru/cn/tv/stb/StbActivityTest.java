/*
 * Runs StbActivity end to end in Robolectric, with the AppBackend rule answering the app's network
 * requests. Every activity a test opens is recorded, so tearDown can destroy it along with what it
 * registered process-wide. Toothpick and the static TV flags in Utils are reset around each test.
 * Helpers turn on TV mode the way a user would, move through the category, channel and settings
 * lists with remote keys, and type PINs into dialogs. Most checks wait through Panels.waitFor for
 * loaders and players to settle rather than assert at once.
 */
package ru.cn.tv.stb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cn.testing.Remote.press;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.di.ApplicationModule;
import ru.cn.di.CatalogueModule;
import ru.cn.domain.PinCode;
import ru.cn.domain.PurchaseManager;
import ru.cn.domain.Preferences;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.domain.tv.CurrentCategory.Type;
import ru.cn.player.SimplePlayer;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.tv.StartActivity;
import ru.cn.tv.mobile.MainActivity;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.cn.tv.stb.collections.StbCollectionView;
import ru.cn.utils.Utils;
import ru.dorvolio.player.base.MediaPlayer;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class StbActivityTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every ActivityController opened by open, in opening order; tearDown pauses, stops and
     * destroys each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // As App starts on a phone: its scope, and the tracker AnalyticsManager creates.
        Toothpick.reset();
        // The scope is keyed on the application object and must exist before any activity is
        // built, because the activities are set up inside open.
        Toothpick.openScope(app).installModules(new ApplicationModule(app), new CatalogueModule());
        DorvolioTracker.singletonize(app);
    }

    @After
    public void tearDown() throws Exception {
        // What the screens register process-wide (network receiver, remote controllers) goes with them.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        Toothpick.reset();
        // TV mode is the process's, and each test is a new process.
        Field tv = Utils.class.getDeclaredField("isTV");
        // Both are private statics, so reflection is the only way to reset them; the null receiver
        // addresses the static field.
        Field presses = Utils.class.getDeclaredField("counterDPadKey");
        tv.setAccessible(true);
        presses.setAccessible(true);
        tv.setBoolean(null, false);
        presses.setInt(null, 0);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start, resume and visible before the
        // controller is recorded for teardown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Launcher, the phone screen, 8 D-pad presses (Utils.changeToTVMode), the launcher again. */
    private StbActivity tvMode() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // StartActivity does not show the phone screen itself; the intent it starts is read back
        // from its shadow and opened by hand.
        Intent phone = shadowOf(open(StartActivity.class, launch)).getNextStartedActivity();
        MainActivity main = open(MainActivity.class, phone);
        // The source is set to SOURCE_DPAD so each event counts as a D-pad press; eight of them
        // make MainActivity start the restart intent.
        for (int i = 0; i < 8; i++)
            main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0, InputDevice.SOURCE_DPAD));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The second StartActivity, now in TV mode, starts the intent that opens StbActivity.
        return open(StbActivity.class, shadowOf(open(StartActivity.class, restart)).getNextStartedActivity());
    }

    private static Fragment fragment(StbActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    public static List<String> column(ListView list, String name) {
        List<String> values = new ArrayList<>();
        // The adapter is re-read on every pass because loaders can swap it; a list with no adapter
        // yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each item is the adapter's cursor moved to that row, so the column is read straight
            // from it.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            values.add(row.getString(row.getColumnIndex(name)));
        }
        return values;
    }

    /** DOWN or UP until the focused list's selection is at the position, then OK. */
    public static void ok(StbActivity activity, ListView list, int position) {
        // The loop is bounded by the list's count, so it cannot spin if the selection stops
        // moving. For example, with selection 0 and target 3 it presses DOWN three times, then OK.
        for (int i = 0; i < list.getCount() && list.getSelectedItemPosition() != position; i++)
            press(activity, list.getSelectedItemPosition() < position ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        // OK is pressed even if the target was not reached.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** OK on the row of the given type of the focused list, once the list has it. */
    public static void click(StbActivity activity, ListView list, String type) throws Exception {
        // Waiting first guarantees indexOf finds the row, so ok never gets -1; the first row of
        // that type is used.
        Panels.waitFor(() -> column(list, "type").contains(type));
        ok(activity, list, column(list, "type").indexOf(type));
    }

    /**
     * MENU opens the current category's panel, LEFT the categories (see aCollectionsTelecastPlays),
     * once the channel plays: its controls, shown then, take the focus.
     */
    public static void choose(StbActivity activity, Type type) throws Exception {
        // The player fragment's controls take the focus when shown, so the channel must be playing
        // before MENU and LEFT land on the lists.
        playing((SimplePlayerFragment) fragment(activity, R.id.id_7f0901de));
        ListView categories = ((ListFragment) fragment(activity, R.id.id_7f090072)).getListView();
        // Category rows come from a loader; the enum's name matches the row's type column.
        Panels.waitFor(() -> column(categories, "type").contains(type.name()));
        press(activity, KeyEvent.KEYCODE_MENU);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        click(activity, categories, type.name());
        // The click is processed asynchronously, so the test waits until the activity has switched
        // its current category.
        Panels.waitFor(() -> activity.currentCategory == type);
    }

    private void storePin() {
        ContentValues values = new ContentValues();
        values.put("pin_code", "4321");
        // Stored through the provider before the screens open, so the PIN dialogs can load it.
        app.getContentResolver().insert(TvContentProviderContract.userPornoPinCode(), values);
    }

    /** The PIN dialog of the type, once it has the stored PIN to compare. */
    private static View pinDialog(StbActivity activity, String type) throws Exception {
        // The dialog fragment is added asynchronously, so its tag is polled before its view is
        // read.
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(type) != null);
        View view = activity.getSupportFragmentManager().findFragmentByTag(type).getView();
        // The view is captured once and then polled until id_7f0901b1 becomes enabled.
        Panels.waitFor(() -> view.findViewById(R.id.id_7f0901b1).isEnabled());
        return view;
    }

    /** Each PIN on the digit keys into the dialog's focused field and DOWN to the next, RIGHT to its OK (right of Cancel), and OK. */
    private static void enter(StbActivity activity, String type, String... pins) {
        // Key events go to the dialog's own window, where its focused field receives them.
        Window dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type)).getDialog().getWindow();
        for (String pin : pins) {
            for (char digit : pin.toCharArray())
                press(dialog, KeyEvent.KEYCODE_0 + digit - '0');
            // After the last PIN this DOWN leaves the fields, so RIGHT reaches the OK button.
            press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void showsChannels(StbActivity activity, String... titles) throws Exception {
        ListView list = ((ListFragment) fragment(activity, R.id.id_7f09007e)).getListView();
        // The titles must match exactly and in order, so an extra or missing channel keeps the
        // wait going.
        Panels.waitFor(() -> column(list, "title").equals(asList(titles)));
        // The list's parent is the panel that is hidden or shown, so visibility is checked there.
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
    }

    /** The screen started on the channel as StartActivity starts it when Utils.isTV(), once its player is built. */
    private SimplePlayerFragment launch(long channelId) {
        // R.id.id_7f0901de is the container of the player fragment, read back as a
        // SimplePlayerFragment.
        return (SimplePlayerFragment) fragment(open(StbActivity.class, new Intent(app, StbActivity.class)
                .putExtra("channelId", channelId)), R.id.id_7f0901de);
    }

    private static SimplePlayer playing(SimplePlayerFragment fragment) throws Exception {
        SimplePlayer player = fragment.getView().findViewById(R.id.simple_player);
        // Waits until the player reaches PLAYING and returns it so callers can read its type or
        // state.
        Panels.waitFor(() -> player.getState() == MediaPlayer.PlayerState.PLAYING);
        return player;
    }

    @Test
    public void theChannelOfTheStartIntentPlaysFullScreen() throws Exception {
        // Advanced playback is off by default, so Android's player (Robolectric's) takes channel 101's
        // first location, contractor 2's stream on the backend.
        SimplePlayerFragment fragment = launch(101);
        // Player type 0 is the one used without advanced playback; the next test gets 5 with it.
        assertEquals(0, playing(fragment).getPlayerType());
        assertEquals(backend.url() + "live/2/101.m3u8", fragment.getCurrentSource());
        assertEquals(101, fragment.getChannelId());
        // The activity must still be running after the channel starts.
        assertTrue(!fragment.getActivity().isFinishing());
    }

    @Test
    public void withAdvancedPlaybackExoPlayerPlaysTheChannelsStream() throws Exception {
        // Set before launch so the player fragment reads it when it builds its player.
        Preferences.setBoolean(app, "advanced_playback", true);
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
        // Inserted through the provider before launch, so channel 104's locations include this
        // playlist's stream.
        app.getContentResolver().insert(Uri.parse("content://ru.cn.api.tw/playlists"), playlist);
        SimplePlayerFragment fragment = launch(104);
        playing(fragment);
        // The playlist's stream failed, so playback moved on to contractor 1's stream of channel
        // 104.
        assertEquals(backend.url() + "live/1/104.m3u8", fragment.getCurrentSource());

        // The playlist's own channel has no other location.
        Cursor channels = app.getContentResolver().query(TvContentProviderContract.channels(), null, null, null, null);
        // The empty loop leaves the cursor on the row titled Свой канал.
        while (channels.moveToNext() && !channels.getString(channels.getColumnIndex("title")).equals("Свой канал")) { }
        // This plays the playlist's channel by its cn_id; with only one failing location it ends
        // in the error dialog.
        fragment.playChannel(channels.getLong(channels.getColumnIndex("cn_id")), true);
        channels.close();
        Panels.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's message begins with the platform's unknown-error text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(app.getString(android.R.string.VideoView_error_text_unknown)));
    }

    @Test
    public void eachCategoryListsItsChannels() throws Exception {
        // Marks 102 as favourite before TV mode starts, so the favourites category lists it.
        app.getContentResolver().insert(TvContentProviderContract.favoriteChannel(102), new ContentValues());
        StbActivity activity = tvMode();
        choose(activity, Type.fav);
        showsChannels(activity, "Второй");
        choose(activity, Type.hd);
        showsChannels(activity, "Спорт HD");
        choose(activity, Type.intersections);
        showsChannels(activity, "Город");
        choose(activity, Type.all);
        ListView list = ((ListFragment) fragment(activity, R.id.id_7f09007e)).getListView();
        // The all category lists Первый but not Город, which appears only under intersections.
        Panels.waitFor(() -> column(list, "title").contains("Первый") && !column(list, "title").contains("Город"));
    }

    @Test
    public void aCollectionsTelecastPlays() throws Exception {
        StbActivity activity = tvMode();
        SimplePlayerFragment player = (SimplePlayerFragment) fragment(activity, R.id.id_7f0901de);
        SimplePlayer simplePlayer = playing(player);
        // MENU opens the channel list, LEFT the categories, DOWN goes past Favourites, HD, Cameras
        // and Adult to Collections.
        press(activity, KeyEvent.KEYCODE_MENU);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Five DOWN presses move from the initial category down to Collections.
        for (int i = 0; i < 5; i++)
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Panels.waitFor(() -> activity.currentCategory == Type.collection);
        // A row per sub-rubric of the first collection: its title above its telecasts.
        ViewGroup rows = fragment(activity, R.id.id_7f09008b).getView().findViewById(R.id.collections_scroll_view_container);
        // The rows are built as the collection loads, so the test waits for at least two.
        Panels.waitFor(() -> rows.getChildCount() >= 2);
        assertEquals("Лучшее за неделю", ((TextView) rows.getChildAt(0).findViewById(R.id.collection_title)).getText().toString());
        assertEquals("Сюжеты", ((TextView) rows.getChildAt(1).findViewById(R.id.collection_title)).getText().toString());
        RecyclerView best = ((StbCollectionView) rows.getChildAt(0)).getCollectionRecycler();
        // The telecasts of the first row arrive after its title, so the test waits for its
        // recycler to have children.
        Panels.waitFor(() -> best.getChildCount() > 0);

        // RIGHT focuses the first row's first telecast, OK plays it.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Focus goes to the first child view of the first row's recycler.
        assertEquals(best.getChildAt(0), activity.getWindow().getDecorView().findFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Adapter item 0 is a CursorWrapper around a TelecastItemCursor; its telecast id is what
        // the player must end up playing.
        Cursor item = ((android.database.CursorWrapper) ((ru.cn.view.CursorRecyclerViewAdapter<?>) best.getAdapter()).getItem(0)).getWrappedCursor();
        Panels.waitFor(() -> simplePlayer.getState() == MediaPlayer.PlayerState.PLAYING
                && player.getCurrentTelecastId() == ((TelecastItemCursor) item).getTelecastId());
    }

    @Test
    public void theAdultCategoryAsksForThePin() throws Exception {
        storePin();
        StbActivity activity = tvMode();
        choose(activity, Type.porno);
        View dialog = pinDialog(activity, "enterPin");
        assertEquals("Enter the PIN", ((EditText) dialog.findViewById(R.id.id_7f0900a7)).getHint().toString());

        // With 4321 stored, 1234 is refused and id_7f090125 becomes visible.
        enter(activity, "enterPin", "1234");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_7f090125).getVisibility());
        // After the refusal the channel list panel stays hidden.
        assertEquals(View.GONE, ((View) fragment(activity, R.id.id_7f09007e).getView().getParent()).getVisibility());

        enter(activity, "enterPin", "4321");
        showsChannels(activity, "Кино 18");
        // An accepted PIN disables the PIN check temporarily instead of turning it off.
        assertEquals(PinCode.Status.temporarilyDisable, activity.pinCode.getStatus());
    }

    @Test
    public void theSettingsShowThePinRowsAndChangeThePin() throws Exception {
        storePin();
        StbActivity activity = tvMode();
        choose(activity, Type.setting);
        // R.id.id_7f090241 holds the settings list; its rows are loaded asynchronously.
        ListView settings = ((ListFragment) fragment(activity, R.id.id_7f090241)).getListView();
        Panels.waitFor(() -> column(settings, "title").contains("ADULT CHANNELS"));
        assertTrue(column(settings, "title").containsAll(asList("Hide adult channels", "Do not ask for the PIN", "Renew the PIN", "Change the PIN")));

        // RIGHT to the settings, OK on Change the PIN: a wrong current PIN is refused and the dialog stays.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        click(activity, settings, "CHANGE_PIN");
        View change = pinDialog(activity, "changePin");
        assertEquals("Current PIN", ((EditText) change.findViewById(R.id.id_7f0900a7)).getHint().toString());
        // The current PIN comes first, then the new PIN twice; a wrong current PIN keeps the
        // dialog open and makes id_7f090125 visible.
        enter(activity, "changePin", "1234", "5678", "5678");
        assertEquals(View.VISIBLE, change.findViewById(R.id.id_7f090125).getVisibility());

        // The right one closes the dialog (its view model cleared) while the stand-in is held; the
        // change still reaches it: the provider answers the new PIN once the stand-in stored it.
        CountDownLatch release = backend.hold();
        enter(activity, "changePin", "4321", "5678", "5678");
        // The dialog is gone before the backend is released.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("changePin"));
        release.countDown();
        Panels.waitFor(() -> {
            try (Cursor pin = app.getContentResolver().query(TvContentProviderContract.userPornoPinCode(), null, null, null, null)) {
                // The provider answers 5678 only after the released backend has completed the
                // change.
                return pin.moveToFirst() && pin.getString(0).equals("5678");
            }
        });

        // The adult category refuses the old PIN and opens with the new one.
        choose(activity, Type.porno);
        View dialog = pinDialog(activity, "enterPin");
        enter(activity, "enterPin", "4321");
        // The old PIN is refused after the change.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_7f090125).getVisibility());
        enter(activity, "enterPin", "5678");
        showsChannels(activity, "Кино 18");

        // Back in the settings, Hide adult channels takes the category away.
        choose(activity, Type.setting);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView categories = ((ListFragment) fragment(activity, R.id.id_7f090072)).getListView();
        // The settings list is the same fragment as before, so the earlier reference is reused.
        click(activity, settings, "DISABLE_PORNO");
        // Asserted right after the click, with no wait: the category list has already lost porno.
        assertTrue(!column(categories, "type").contains("porno"));
    }

    @Test
    public void aPurchaseFromTheBillingPageAsksTheStoreAndTheChannelStaysDenied() throws Exception {
        // Initialised before TV mode so the billing page's store object exists when the office
        // page loads.
        PurchaseManager.Init(app);
        StbActivity activity = tvMode();

        // Once the channel plays, MENU focuses the channel list; OK on the denied channel 108
        // (contractor 1) opens its office page.
        playing((SimplePlayerFragment) fragment(activity, R.id.id_7f0901de));
        press(activity, KeyEvent.KEYCODE_MENU);
        ListView channels = ((ListFragment) fragment(activity, R.id.id_7f09007e)).getListView();
        Panels.waitFor(() -> channels.getCount() > 0);
        int row = 0;
        // Walks rows until channel 108; if 108 were missing this would run past the end of the
        // list.
        while (((ChannelCursor) channels.getItemAtPosition(row)).getChannelId() != 108)
            row++;
        ok(activity, channels, row);
        WebView web = fragment(activity, R.id.id_7f090045).getView().findViewById(R.id.webView);
        // The office page for contractor 1 is loaded into the web view shown by R.id.id_7f090045.
        Panels.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("/office/1/"));

        // Its Buy button, as the page calls the store object it was handed.
        String html = new OkHttpClient().newCall(new Request.Builder()
                .url(shadowOf(web).getLastLoadedUrl()).build()).execute().body().string();
        // The two quoted arguments of the page's store.purchase call are captured for the
        // reflective call below.
        Matcher buy = Pattern.compile("store\\.purchase\\('([^']*)', '([^']*)'\\)").matcher(html);
        assertTrue(html, buy.find());
        Object store = shadowOf(web).getJavascriptInterface("store");
        Method purchase = store.getClass().getMethod("purchase", String.class, String.class);
        // setAccessible lets the call go through even when the interface class is not public.
        purchase.setAccessible(true);
        purchase.invoke(store, buy.group(1), buy.group(2));

        // The store reports the outcome back to the page with purchased set to false.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("purchaseEvent.purchased = false"));
        try (Cursor channel = activity.getContentResolver().query(
                TvContentProviderContract.channel(108), null, null, null, null)) {
            // The purchase leaves channel 108 marked as denied.
            assertTrue(channel.moveToFirst() && channel.getInt(channel.getColumnIndex("is_denied")) == 1);
        }
    }

    @Test
    public void homeAndBackPlaysWhatWasOnNotAnEarlierZap() throws Exception {
        StbActivity activity = tvMode();
        // The last screen opened by tvMode is the StbActivity, and its controller drives the
        // lifecycle below.
        ActivityController<?> screen = screens.get(screens.size() - 1);
        SimplePlayerFragment player = (SimplePlayerFragment) fragment(activity, R.id.id_7f0901de);
        playing(player);
        assertEquals(101, player.getChannelId());

        // CH+ shows 102's number and commits it 650 ms later; 102 has no timeshift and comes back.
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        // 700 ms passes the 650 ms commit delay of the number shown by CH+.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Panels.waitFor(() -> player.getChannelId() == 102);
        playing(player);
        // Pause, stop, restart and resume stand for going home and coming back.
        screen.pause().stop().restart().resume();
        playing(player);
        assertEquals(102, player.getChannelId());

        // 101 chosen in the channel list is what comes back, not the zap's 102.
        press(activity, KeyEvent.KEYCODE_MENU);
        ListView channels = ((ListFragment) fragment(activity, R.id.id_7f09007e)).getListView();
        // Row 0 of the channel list is channel 101.
        ok(activity, channels, 0);
        Panels.waitFor(() -> player.getChannelId() == 101);
        playing(player);
        screen.pause().stop().restart().resume();
        playing(player);
        // After the second return, the channel chosen in the list plays, not 102 from the earlier
        // zap.
        assertEquals(101, player.getChannelId());
    }
}
