/*
 * Checks, through simulated taps and key presses, that the UDP proxy entered in the settings
 * dialog is stored and that the phone's channel list follows it. With the proxy on, the list gains
 * a channel that plays through the proxy's address; with it off, the list loses that channel
 * again. Every activity is built through open, which records its controller in screens so tearDown
 * can take all of them down and reset the dependency scopes. enter walks the settings page and
 * uses findForm to locate the dialog's form by its shape, and channelRow reads laid-out channel
 * rows by their title.
 */
package ru.cn.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.cn.tv.mobile.MainActivityTest.row;
import static ru.cn.tv.mobile.MainActivityTest.tapDrawerRow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.annotation.Config;

import ru.cn.di.ApplicationModule;
import ru.cn.domain.UDPProxySettings;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.cn.testing.Remote;
import ru.cn.tv.mobile.FloatingPlayerFragment;
import ru.cn.tv.mobile.MainActivity;
import ru.cn.tv.mobile.settings.SettingsActivity;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UdpProxyDialogTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    /**
     * Holds every controller that open builds, in the order they were opened; tearDown relies on
     * it so that no activity keeps loading into the next test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy in turn, the lifecycle order the
        // controller takes a visible activity down in.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        // The scopes are reset after the screens are gone, so the next test's openScope installs a
        // fresh ApplicationModule rather than finding this test's scope.
        Toothpick.reset();
    }

    /** On the phone (drawer → Settings → UDP proxy) the proxy on lists 107 'Музыка', which plays through it; off unlists it. */
    @Test
    public void theProxyEnteredIsSavedOnOkAndTheChannelListFollowsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The tracker singleton and the application scope must exist before MainActivity is built,
        // because the activity is set up right after this.
        DorvolioTracker.singletonize(app);
        Toothpick.openScope(app).installModules(new ApplicationModule(app));
        MainActivity main = open(MainActivity.class, new Intent());
        // Draws frames until the channel list exists and has at least one laid-out row; only then
        // are the count and the titles read below meaningful.
        Finger.frames(main.getWindow().getDecorView(), () -> main.findViewById(ru.cn.tv.R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(ru.cn.tv.R.id.recyclerView)).getChildCount() > 0);
        RecyclerView channels = main.findViewById(ru.cn.tv.R.id.recyclerView);
        // The adapter's count with the proxy off; it is compared again once the proxy is turned
        // back off.
        int listed = channels.getAdapter().getItemCount();
        // channelRow sees only laid-out children, so null here means that no shown row has that
        // title.
        assertNull(channelRow(channels, "Музыка"));

        // The test backend's address is split into host and port so they can be typed into the
        // dialog's two fields.
        Uri server = Uri.parse(backend.url());
        tapDrawerRow(main, R.string.menu_settings);
        // The drawer row only records the intent for SettingsActivity, so the recorded intent is
        // built into a real screen here.
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        enter(settings, server.getHost(), String.valueOf(server.getPort()));
        // Waits on the main screen's list, still alive behind settings, until the proxy's channel
        // appears.
        Finger.frames(channels, () -> channelRow(channels, "Музыка") != null);
        // Back closes settings so that the main screen's list can take the tap.
        Remote.press(settings, KeyEvent.KEYCODE_BACK);
        Finger.tap(channelRow(channels, "Музыка"));
        // The floating player fragment sits in main_player_layout, and its inner player reports
        // the source it plays.
        SimplePlayerFragment player = ((FloatingPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_player_layout)).getPlayer();
        // The expected source is the backend's base address followed by a udp path with the group
        // address and port, so the channel plays through the proxy just entered.
        Panels.waitFor(() -> (backend.url() + "udp/239.0.0.107:1234").equals(player.getCurrentSource()));

        // Off, with a port out of range: taken as none, like an empty one, the stored port stays.
        Finger.swipe(player.getView(), 0.5f, 0.5f, 0, 900);
        // The swipe just before this drags the maximized player down before the drawer is used
        // again.
        tapDrawerRow(main, R.string.menu_settings);
        // enter taps the check box once more, which turns the proxy off this time; the port
        // 4000100000 is above both 65535 and the largest int, 2147483647.
        enter(open(SettingsActivity.class, shadowOf(main).getNextStartedActivity()), server.getHost(), "4000100000");
        // Both conditions must hold together: the list is back to the count read before the proxy
        // was set, and the proxy channel has no shown row.
        Finger.frames(channels, () -> channels.getAdapter().getItemCount() == listed && channelRow(channels, "Музыка") == null);
        // A new UDPProxySettings over the application reads what the dialog stored, not state held
        // by the screens.
        UDPProxySettings saved = new UDPProxySettings(app);
        assertFalse(saved.isEnabled());
        assertEquals(server.getHost(), saved.getAddress());
        // The stored port is still the backend's, the one entered the first time, because the
        // out-of-range value was not kept.
        assertEquals(server.getPort(), saved.getPort());
    }

    /**
     * setup runs the activity through create, start and resume; visible attaches its window so
     * views get laid out and can take taps.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    /** The shown row of the phone's channel list with the title, if any. */
    private static View channelRow(RecyclerView list, String title) {
        // Only children that the RecyclerView has laid out are searched, so rows out of view count
        // as absent; every child must have a channel_title TextView, or the cast fails.
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.channel_title)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    /** The settings' UDP proxy row tapped; in its dialog the check box tapped, the address and port entered, OK tapped. */
    private static void enter(SettingsActivity settings, String address, String port) throws Exception {
        // The settings page is the preference fragment held in main_fragment_layout.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        // row waits until the preference's row is laid out; the tap then opens the dialog fragment
        // tagged udp_proxy.
        Finger.tap(row(page, page.findPreference("udp_proxy")));
        AlertDialog alert = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("udp_proxy")).getDialog();
        // The form is found by its shape, not by an id: the first LinearLayout with exactly three
        // children whose first child is a CheckBox.
        LinearLayout layout = (LinearLayout) findForm(alert.getWindow().getDecorView());
        // Tapping toggles the box, so each call flips the proxy's on state: on at the test's first
        // call, off at its second.
        Finger.tap(layout.getChildAt(0));
        ((EditText) layout.getChildAt(1)).setText(address);
        ((EditText) layout.getChildAt(2)).setText(port);
        // The positive button is the one that stores the values, and the later checks depend on
        // that.
        Finger.tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Searches depth first, the parent before its children, and returns the first match; null when
     * the tree holds none.
     */
    private static View findForm(View view) {
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() == 3
                && ((LinearLayout) view).getChildAt(0) instanceof CheckBox)
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findForm(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
