package ru.cn.tv;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.di.ApplicationModule;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.testing.Remote;
import ru.cn.tv.stb.StbActivity;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

import static org.junit.Assert.assertEquals;

/** The set-top box player's favourite star, as the remote's blue key reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteStarTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<StbActivity> screen;

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        Toothpick.reset();
    }

    /** The channel's favourite mark as the provider reads it. */
    private int favourite(long channelId) {
        try (Cursor cursor = app.getContentResolver().query(TvContentProviderContract.channel(channelId), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("favourite")) : -1;
        }
    }

    @Test
    public void theBlueKeyAddsTheChannelThenRemovesIt() throws Exception {
        Toothpick.reset();
        Toothpick.openScope(app).installModules(new ApplicationModule(app));
        DorvolioTracker.singletonize(app);
        screen = Robolectric.buildActivity(StbActivity.class, new Intent(app, StbActivity.class).putExtra("channelId", 101L)).create();
        FavouriteStar star = screen.get().findViewById(R.id.id_7f0900e9);

        // Pressed as the screen starts, before the player's controls have the channel, the key changes nothing.
        Remote.press(screen.get(), KeyEvent.KEYCODE_PROG_BLUE);
        screen.start().postCreate(null).resume().visible();
        Panels.waitFor(() -> star.getVisibility() == View.VISIBLE);
        assertEquals(false, star.isSelected());
        Remote.press(screen.get(), KeyEvent.KEYCODE_PROG_BLUE);
        Panels.waitFor(() -> favourite(101) == 1);
        assertEquals(true, star.isSelected());
        Remote.press(screen.get(), KeyEvent.KEYCODE_PROG_BLUE);
        Panels.waitFor(() -> favourite(101) == 0);
        assertEquals(false, star.isSelected());
    }
}
