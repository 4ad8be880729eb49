package ru.cn.tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.di.ApplicationModule;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.tv.mobile.collections.CollectionFragment;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppBackend backend = new AppBackend();

    private MainActivity launch(Intent intent) {
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication())
                .installModules(new ApplicationModule(RuntimeEnvironment.getApplication()));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launchArgumentsReachTheirScreens() throws Exception {
        MainActivity activity = launch(MobileAppIntents.INSTANCE.reminderTelecast(RuntimeEnvironment.getApplication(), 42L));
        assertEquals(Routable.ACTION_PLAY_TELECAST, activity.getPlayRequest().getAction());
        assertEquals(42L, activity.getPlayRequest().getLongExtra("telecastId", 0));

        activity.onNewIntent(new Intent().putExtra("pdid", "5").putExtra("type", "1").putExtra("catalogItem", "7"));
        assertEquals(Routable.ACTION_PLAY_CHANNEL, activity.getPlayRequest().getAction());
        assertEquals(7L, activity.getPlayRequest().getLongExtra("channelId", 0));

        activity.onNewIntent(new Intent().putExtra("disableAd", true));
        assertTrue(activity.isAdsDisabled());

        activity.onNewIntent(new Intent().putExtra("pdid", "6").putExtra("type", "5").putExtra("collection", "3"));
        Panels.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)
                instanceof CollectionFragment);
    }
}
