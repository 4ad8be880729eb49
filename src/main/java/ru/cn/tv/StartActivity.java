package ru.cn.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.cn.tv.mobile.MainActivity;
import ru.cn.utils.Utils;

/**
 * The launcher: opens the set-top box interface on a TV, the mobile one elsewhere, and passes the
 * launch intent's extras, action and data (push, reminder, deep link) on to it.
 */
public class StartActivity extends Activity {

    static final String STB_ACTIVITY = "ru.cn.tv.stb.StbActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent target = new Intent(getIntent());
        target.setFlags(0);
        if (Utils.isTV()) {
            target.setClassName(this, STB_ACTIVITY);
        } else {
            target.setClass(this, MainActivity.class);
        }
        startActivity(target);
        finish();
    }
}
