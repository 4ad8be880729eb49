/*
 * toggleFullScreen flips fullScreen, sets or clears the window's FLAG_FULLSCREEN and calls
 * enableImmersive with the new state. enableImmersive can also be called on its own to hide or
 * restore the system bars without the window flag.
 */
package ru.cn.tv;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

/** An activity whose window can go full screen (player) and hide the system bars (immersive). */
public class FullScreenActivity extends AppCompatActivity {

    /**
     * Starts false and is changed only by toggleFullScreen; calling enableImmersive directly
     * leaves it as it is.
     */
    protected boolean fullScreen;

    public void toggleFullScreen() {
        fullScreen = !fullScreen;
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        enableImmersive(fullScreen);
    }

    public void enableImmersive(boolean enable) {
        // LAYOUT_STABLE stays set in both states, so the content's insets do not change as the
        // bars come and go.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (enable) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // IMMERSIVE_STICKY exists from API 19; below that, a touch brings the bars back and
            // clears the hiding flags.
            if (Build.VERSION.SDK_INT >= 19) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        // With enable false only LAYOUT_STABLE is set, which shows the bars again.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
