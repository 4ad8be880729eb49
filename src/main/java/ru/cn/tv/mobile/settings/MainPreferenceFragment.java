/*
 * Builds the main settings screen from an XML resource in onCreate and wires its entries. The
 * accounts entry swaps in AccountsPreferenceFragment on the back stack, and the UDP proxy entry
 * shows a UdpProxyDialog. Three list entries are tied to stored values through Preferences. When
 * ExoPlayerUtils.isAvailable() is false those three lists are hidden. Otherwise they are seeded
 * from storage, their change listeners write the choice back themselves, and the caching and
 * quality lists stay enabled only while advanced playback is on.
 */
package ru.cn.tv.mobile.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import ru.cn.domain.Preferences;
import ru.cn.player.ExoPlayerUtils;
import ru.cn.tv.UdpProxyDialog;
import ru.cn.tv.mobile.settings.accounts.AccountsPreferenceFragment;
import ru.onlain.tv.mobile.moe.R;

public class MainPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Replaces the content of main_fragment_layout with the given fragment and records the
     * transaction under the fragment's simple class name, so Back returns to this screen. Always
     * returns true, which lets it serve directly as a click listener's "handled" result.
     */
    private boolean openFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_layout, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
        return true;
    }

    private boolean openAccountsFragment(Preference preference) {
        return openFragment(new AccountsPreferenceFragment());
    }

    /**
     * Left empty because the preferences are loaded in onCreate through addPreferencesFromResource
     * instead of from rootKey.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.xml_7f120001);

        // These keys must exist in the XML resource, since the results of findPreference are used
        // without a null check here and below.
        findPreference("accounts").setOnPreferenceClickListener(this::openAccountsFragment);
        findPreference("udp_proxy").setOnPreferenceClickListener(preference -> {
            UdpProxyDialog dialog = new UdpProxyDialog();
            dialog.show(getFragmentManager(), "udp_proxy");
            return true;
        });

        final ListPreference advancedPlayback = (ListPreference) findPreference("advanced_playback");
        final ListPreference cachingLevel = (ListPreference) findPreference("caching_level");
        final ListPreference qualityLevel = (ListPreference) findPreference("quality_level");

        if (!ExoPlayerUtils.isAvailable()) {
            advancedPlayback.setVisible(false);
            cachingLevel.setVisible(false);
            qualityLevel.setVisible(false);
        } else {
            // The initial choice maps on to index 1 and off to index 0. The list's entry values
            // must therefore keep the "on" value at index 1, matching the check in the change
            // listener.
            boolean playbackSwitch = ExoPlayerUtils.isUsable(getContext());
            advancedPlayback.setValueIndex(playbackSwitch ? 1 : 0);
            advancedPlayback.setSummary(advancedPlayback.getValue());

            // The stored int is used as an index into the list's entry values. It is the same
            // index the caching listener below saves, so the restored choice matches the saved
            // one.
            cachingLevel.setValueIndex(Preferences.getInt(getContext(), "caching_level"));
            cachingLevel.setSummary(cachingLevel.getValue());
            cachingLevel.setEnabled(playbackSwitch);

            qualityLevel.setValueIndex(Preferences.getInt(getContext(), "quality_level"));
            qualityLevel.setSummary(qualityLevel.getValue());
            qualityLevel.setEnabled(playbackSwitch);

            // Persists the choice as a boolean and applies the value and summary by hand. It
            // returns false so the framework does not also save the raw string under this key.
            // Example: picking the value at index 1 stores true and enables both dependent lists,
            // while index 0 stores false and disables them.
            advancedPlayback.setOnPreferenceChangeListener((preference, o) -> {
                int ind = advancedPlayback.findIndexOfValue(o.toString());
                final boolean bool = ind == 1;
                Preferences.setBoolean(getContext(), "advanced_playback", bool);
                advancedPlayback.setValue(o.toString());
                advancedPlayback.setSummary(o.toString());
                cachingLevel.setEnabled(bool);
                qualityLevel.setEnabled(bool);
                return false;
            });

            // Stores the chosen value's index rather than its string, so onCreate can restore it
            // with setValueIndex. Returning false leaves the persisting to Preferences.setInt
            // alone.
            cachingLevel.setOnPreferenceChangeListener((preference, o) -> {
                int ind = cachingLevel.findIndexOfValue(o.toString());
                Preferences.setInt(getContext(), "caching_level", ind);
                cachingLevel.setSummary(o.toString());
                cachingLevel.setValue(o.toString());
                return false;
            });

            // Same pattern as caching_level: the index is stored, and the value and summary are
            // applied manually.
            qualityLevel.setOnPreferenceChangeListener((preference, o) -> {
                int ind = qualityLevel.findIndexOfValue(o.toString());
                Preferences.setInt(getContext(), "quality_level", ind);
                qualityLevel.setSummary(o.toString());
                qualityLevel.setValue(o.toString());
                return false;
            });
        }
    }
}
