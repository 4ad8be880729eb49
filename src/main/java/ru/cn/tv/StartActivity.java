/*
 * Forwards the launch to StbActivity or MainActivity and then finishes, so this activity leaves no
 * entry in the back stack.
 */
package ru.cn.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.cn.tv.mobile.MainActivity;
import ru.cn.tv.stb.StbActivity;
import ru.cn.utils.Utils;

/**
 * The launcher: opens the set-top box interface on a TV, the mobile one elsewhere, and passes the
 * launch intent's extras, action and data (push, reminder, deep link) on to it.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The copy keeps the extras, action and data; clearing the flags stops the launcher's
        // launch flags from applying again to the new start.
        Intent target = new Intent(getIntent());
        target.setFlags(0);
        if (Utils.isTV()) {
            target.setClass(this, StbActivity.class);
        } else {
            target.setClass(this, MainActivity.class);
        }
        startActivity(target);
        finish();
    }
}
