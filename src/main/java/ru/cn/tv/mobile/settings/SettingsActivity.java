/*
 * Shows the main preference screen inside the fragment host layout the first time the activity
 * starts.
 */
package ru.cn.tv.mobile.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.onlain.tv.mobile.moe.R;

/** Hosts the settings screens in main_fragment_layout, where they replace one another. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // On recreation the fragment manager restores the screens already shown, so replacing
        // again would throw away the restored screen, such as a nested one, and start over from
        // MainPreferenceFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_layout, new MainPreferenceFragment())
                    .commit();
        }
    }
}
