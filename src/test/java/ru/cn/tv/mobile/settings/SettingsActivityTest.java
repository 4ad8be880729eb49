/*
 * Drives the settings screen's playback preferences through their change listeners and checks what
 * lands in Preferences. The advanced-playback choice is stored as a boolean. The caching level is
 * stored as an int and shown as the preference's summary. Turning advanced playback off disables
 * the caching choice.
 */
package ru.cn.tv.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.cn.domain.Preferences;
import ru.onlain.tv.mobile.moe.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void playbackChoicesAreStoredAsTheirIndexesAndTurningItOffLocksTheOthers() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preferences are looked up in the fragment the activity hosts in its main layout, so
        // setup() must have attached it.
        MainPreferenceFragment fragment = (MainPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_layout);
        ListPreference advanced = (ListPreference) fragment.findPreference("advanced_playback");
        ListPreference caching = (ListPreference) fragment.findPreference("caching_level");

        // callChangeListener only invokes the preference's change listener, so the stored values
        // checked below are written by that listener, not by the preference persisting itself.
        advanced.callChangeListener("On");
        caching.callChangeListener("Medium");
        assertTrue(Preferences.getBoolean(activity, "advanced_playback"));
        // The Medium choice is stored as 2, its index among the entries.
        assertEquals(2, Preferences.getInt(activity, "caching_level"));
        assertEquals("Medium", caching.getSummary().toString());

        advanced.callChangeListener("Off");
        assertFalse(Preferences.getBoolean(activity, "advanced_playback"));
        assertFalse(caching.isEnabled());
    }
}
