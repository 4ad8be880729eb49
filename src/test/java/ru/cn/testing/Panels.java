package ru.cn.testing;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import ru.cn.mvvm.RxLoader;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;
import toothpick.config.Module;

/** What a panel test needs: the application scope binding what App's module binds, and a host. */
public final class Panels {

    private Panels() {
    }

    public static void bindApplication() {
        Context app = RuntimeEnvironment.getApplication();
        Toothpick.reset();
        Toothpick.openScope(app).installModules(new Module() {{
            bind(Context.class).toInstance(app);
            bind(RxLoader.class).toInstance(new RxLoader(app));
        }});
    }

    /** An AppCompat activity holding the fragment in its content view. */
    public static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().visible().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Runs the main looper until the condition holds, as the loader answers from its io thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
