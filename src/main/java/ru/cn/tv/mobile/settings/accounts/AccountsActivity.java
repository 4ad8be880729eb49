package ru.cn.tv.mobile.settings.accounts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.onlain.tv.mobile.moe.R;

/**
 * The contractor chooser, started for a result: RESULT_OK with the long extra "contractor" once
 * one is picked.
 */
public class AccountsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_layout, new AccountsPreferenceFragment())
                    .commit();
        }
    }
}
