package ru.cn.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.tv.mobile.MainActivity;
import ru.cn.tv.mobile.MobileAppIntents;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void phoneOpensTheMobileInterfaceWithTheLaunchExtras() {
        Intent launch = MobileAppIntents.INSTANCE.reminderTelecast(RuntimeEnvironment.getApplication(), 42L);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("reminder.telecastId", 0));
        assertEquals(true, activity.isFinishing());
    }
}
