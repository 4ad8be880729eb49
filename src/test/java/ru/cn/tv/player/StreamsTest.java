/*
 * Plays the backend's channels on both screens and checks how each kind of stream behaves. The
 * set-top box screen starts on a channel from an intent extra, and the phone home screen plays one
 * in its floating player. The tests cover timeshift seeking, the UDP proxy setting driven by
 * remote keys, the track options sheets, and MediaScope reports. Each test starts from a fresh
 * application scope and tracker. Every screen a helper starts is kept in screens so tearDown can
 * destroy it before the scopes are reset.
 */
package ru.cn.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cn.testing.Remote.press;
import static ru.cn.tv.stb.StbActivityTest.choose;
import static ru.cn.tv.stb.StbActivityTest.click;
import static ru.cn.tv.stb.StbActivityTest.column;
import static ru.cn.tv.stb.StbActivityTest.ok;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.cn.di.ApplicationModule;
import ru.cn.domain.Preferences;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.domain.tv.CurrentCategory;
import ru.cn.player.SimplePlayer;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.cn.tv.mobile.FloatingPlayerFragment;
import ru.cn.tv.mobile.MainActivity;
import ru.cn.tv.mobile.playeroptions.BottomSheetMenuDialog;
import ru.cn.tv.stb.StbActivity;
import ru.dorvolio.mediascope.MediaScope;
import ru.dorvolio.mediascope.MediaScopeDeviceType;
import ru.dorvolio.player.base.MediaPlayer;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

/** The stand-in's streams as the screens play them: timeshift, the UDP proxy, tracks, MediaScope. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StreamsTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity controller the helpers build, kept so tearDown can close it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Toothpick.reset();
        Toothpick.openScope(app).installModules(new ApplicationModule(app));
        DorvolioTracker.singletonize(app);
    }

    @After
    public void tearDown() {
        // Each screen is paused, stopped and destroyed in the order it was started.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        Toothpick.reset();
    }

    /** The set-top box's screen started on the channel, as StartActivity starts it, once its player plays. */
    private SimplePlayerFragment stbPlaying(long channelId) throws Exception {
        // setup() runs create, start and resume, so the player fragment is in place before it is
        // looked up.
        ActivityController<StbActivity> screen = Robolectric.buildActivity(StbActivity.class,
                new Intent(app, StbActivity.class).putExtra("channelId", channelId)).setup();
        screens.add(screen);
        SimplePlayerFragment fragment = (SimplePlayerFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.id_7f0901de);
        playing(fragment);
        return fragment;
    }

    private static void playing(SimplePlayerFragment fragment) throws Exception {
        SimplePlayer player = fragment.getView().findViewById(R.id.simple_player);
        Panels.waitFor(() -> player.getState() == MediaPlayer.PlayerState.PLAYING);
    }

    /** The phone's home screen with the channel playing in the floating player, once its animations ran. */
    private SimplePlayerFragmentEx phonePlaying(long channelId) throws Exception {
        // The home screen is made visible so taps and frame-driven animations reach its views.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        screens.add(screen);
        screen.get().playChannel(channelId);
        SimplePlayerFragmentEx player = ((FloatingPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_player_layout)).getPlayer();
        playing(player);
        // Thirty frames let the floating player's animations finish before any control is tapped.
        Finger.frames(player.getView(), 30);
        return player;
    }

    /** The player control, its controls shown first by a tap on the player when they are hidden. */
    private static View control(SimplePlayerFragment player, int id) {
        View control = player.getView().findViewById(id);
        // isShown is false when the control or any ancestor is hidden, so one tap brings the
        // controls up.
        if (!control.isShown())
            Finger.tap(player.getView());
        return control;
    }

    @Test
    public void holdingPreviousShiftsTheChannelAndATapStartsItsProgrammeOver() throws Exception {
        // Channel 101 plays contractor 2's location, whose server keeps a timeshift.
        SimplePlayerFragmentEx fragment = phonePlaying(101);
        // Seeking back needs the timeshift, so the test waits until the player reports it can
        // seek.
        Panels.waitFor(fragment::isSeekable);
        // Held, previous steps back 10 s at a time; the seek follows a second after the last step.
        Finger.press(control(fragment, R.id.id_7f0901f1), 1500);
        // One second of looper time lets the delayed seek fire after the last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Panels.waitFor(() -> fragment.getCurrentSource().contains("/timeshift/play.m3u8"));
        playing(fragment);

        String shifted = fragment.getCurrentSource();
        long shown = fragment.getCurrentTelecastId();
        // More than 60 000 ms means the player is over a minute into the programme, which decides
        // where the tap should go.
        boolean intoIt = fragment.getCurrentPosition() > 60_000;
        Finger.tap(control(fragment, R.id.id_7f0901f1));
        Panels.waitFor(() -> !fragment.getCurrentSource().equals(shifted));
        playing(fragment);
        // Back to the start of the programme the player shows, more than a minute into it; in its
        // first minute (just after a programme began), to the programme before it, from its record.
        assertEquals(intoIt, fragment.getCurrentSource().contains("/timeshift/play.m3u8"));
        assertEquals(intoIt, fragment.getCurrentTelecastId() == shown);
        // Either way playback restarts near the start, within the first 10 000 ms.
        assertTrue(fragment.getCurrentPosition() < 10_000);
    }

    /** The set-top box's Settings, UDP proxy by the remote: on, 107 'Музыка' is listed and plays through it; off, it is not. */
    @Test
    public void aUdpChannelPlaysThroughTheProxy() throws Exception {
        SimplePlayerFragment fragment = stbPlaying(101);
        StbActivity activity = (StbActivity) fragment.getActivity();
        ListView channels = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.id_7f09007e)).getListView();
        Panels.waitFor(() -> channels.getCount() > 0);
        // The channel appears only while the proxy is set, so it is absent at first.
        assertFalse(column(channels, "title").contains("Музыка"));

        // The proxy points at the backend server's own host and port.
        Uri server = Uri.parse(backend.url());
        udpProxy(activity, server.getHost(), String.valueOf(server.getPort()));
        Panels.waitFor(() -> column(channels, "title").contains("Музыка"));
        // All channels, MENU to their list, OK on 107.
        choose(activity, CurrentCategory.Type.all);
        press(activity, KeyEvent.KEYCODE_MENU);
        ok(activity, channels, column(channels, "title").indexOf("Музыка"));
        // Playing through the proxy means the source is the backend's udp path for the channel's
        // multicast group and port.
        Panels.waitFor(() -> (backend.url() + "udp/239.0.0.107:1234").equals(fragment.getCurrentSource()));

        // OK flips the check box back off, and the empty strings type nothing into the fields.
        udpProxy(activity, "", "");
        Panels.waitFor(() -> !column(channels, "title").contains("Музыка"));
    }

    /** Settings → UDP proxy by the remote; in its dialog OK flips the check box, the address and port are typed below it, OK. */
    private static void udpProxy(StbActivity activity, String address, String port) throws Exception {
        choose(activity, CurrentCategory.Type.setting);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        click(activity, ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.id_7f090241)).getListView(), "UDP_PROXY");
        Window dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow();
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        for (String field : new String[]{address, port}) {
            press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
            for (char key : field.toCharArray())
                press(dialog, key == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + key - '0');
        }
        // DOWN also takes a field's cursor to the end of its text first; RIGHT from Cancel to OK.
        for (int i = 0; i < 5 && !(dialog.getDecorView().findFocus() instanceof Button); i++)
            press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void theTracksDialogOffersTheStreamsQualitiesAudioAndSubtitles() throws Exception {
        // Advanced playback is turned on before the screen starts, so the player built for it
        // exposes the stream's tracks.
        Preferences.setBoolean(app, "advanced_playback", true);
        SimplePlayerFragmentEx player = phonePlaying(103);
        // Both the audio and subtitle providers list two tracks, named here by language.
        assertEquals(2, player.getAudioTrackInfoProvider().getTracksName(info -> info.language).size());
        assertEquals(2, player.getSubtitlesTrackProvider().getTracksName(info -> info.language).size());

        // The more button opens the options.
        Finger.tap(control(player, R.id.id_7f0901e1));
        // Passing null accepts the first options sheet that shows.
        BottomSheetMenuDialog options = sheet(player, null);
        // The options sheet offers three rows, and its first opens the quality choice.
        assertEquals(3, rows(options).getAdapter().getItemCount());
        Finger.tap(rows(options).findViewHolderForAdapterPosition(0).itemView);
        // Quality: auto, 720p, 360p.
        BottomSheetMenuDialog qualities = sheet(player, options);
        assertEquals(3, rows(qualities).getAdapter().getItemCount());
        // Row 2 is the second real quality, because row 0 is auto, so the video track index
        // becomes 1.
        Finger.tap(rows(qualities).findViewHolderForAdapterPosition(2).itemView);
        assertEquals(1, player.getVideoTrackInfoProvider().getCurrentTrackIndex());

        // The live playlist reloads: the pick holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        playing(player);
        assertEquals(1, player.getVideoTrackInfoProvider().getCurrentTrackIndex());
    }

    private static RecyclerView rows(BottomSheetMenuDialog sheet) {
        return sheet.getView().findViewById(R.id.id_7f090050);
    }

    /** The player's options sheet shown after the previous one, once its rows are laid out. */
    private static BottomSheetMenuDialog sheet(SimplePlayerFragment player, BottomSheetMenuDialog previous) throws Exception {
        Panels.waitFor(() -> {
            // Both sheets share the MoreDialog tag, so only the identity check against previous
            // tells a new sheet from the old one.
            BottomSheetMenuDialog sheet = (BottomSheetMenuDialog) player.getChildFragmentManager().findFragmentByTag("MoreDialog");
            return sheet != null && sheet != previous && sheet.getView() != null && sheet.getDialog() != null
                    && sheet.getDialog().isShowing() && rows(sheet).findViewHolderForAdapterPosition(0) != null;
        });
        return (BottomSheetMenuDialog) player.getChildFragmentManager().findFragmentByTag("MoreDialog");
    }

    @Test
    public void aMeasuredChannelIsReportedToMediaScope() throws Exception {
        // As App starts: MediaScope's init; advanced playback gives the player the playlist's tags.
        MediaScope.INSTANCE.init(app.getPackageName(), MediaScopeDeviceType.ANDROID, null);
        Preferences.setBoolean(app, "advanced_playback", true);
        stbPlaying(109);
        Request reports = new Request.Builder().url(backend.url() + "tracking/mediascope/events").build();
        Panels.waitFor(() -> new JSONArray(new OkHttpClient().newCall(reports).execute().body().string()).length() > 0);
        // The first report's vcid is the measured channel's id, 109.
        assertEquals("109", new JSONArray(new OkHttpClient().newCall(reports).execute().body().string())
                .getJSONObject(0).getString("vcid"));
    }
}
