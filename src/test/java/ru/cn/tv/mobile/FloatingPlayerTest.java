/*
 * Exercises the phone's floating player on MainActivity through simulated touches: dragging to
 * minimize, swiping off to close, seeking a record, the full-screen volume swipe, the favourite
 * action and how the maximized info is drawn. playing builds the activity with a fresh application
 * scope and runs a route that starts playback. It then waits for the PLAYING state and draws
 * thirty more frames so the player has settled, and tearDown takes the activity down afterwards.
 * favourite reads the channel's mark through the content provider, and action finds a laid-out
 * toolbar item by its id.
 */
package ru.cn.tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.di.ApplicationModule;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.dorvolio.player.base.MediaPlayer;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

/** The phone's floating player as a finger reaches it, on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FloatingPlayerTest {

    @Rule
    public AppBackend backend = new AppBackend();

    /**
     * Set by playing; it stays null when a test fails before that, which tearDown checks.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** The home screen with channel 101 playing in the maximized player. */
    private FloatingPlayerFragment playing() throws Exception {
        // The default route plays channel 101 straight from the activity.
        return playing(activity -> activity.playChannel(101));
    }

    /** The home screen with what the route starts playing in the maximized player. */
    private FloatingPlayerFragment playing(Consumer<MainActivity> route) throws Exception {
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        // The scope is reset before it is opened again, so each test's activity gets a new
        // ApplicationModule.
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication())
                .installModules(new ApplicationModule(RuntimeEnvironment.getApplication()));
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        route.accept(controller.get());
        FloatingPlayerFragment player = (FloatingPlayerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_player_layout);
        // Waits until the inner player reports PLAYING; the thirty frames after it let the
        // floating layout finish moving.
        Panels.waitFor(() -> player.getPlayer().getState() == MediaPlayer.PlayerState.PLAYING);
        Finger.frames(player.getView(), 30);
        return player;
    }

    @Test
    public void aDragMinimizesThePlayerAndALeftSwipeClosesIt() throws Exception {
        FloatingPlayerFragment player = playing();
        assertTrue(player.isMaximized());
        View shown = player.getPlayer().getView();
        // A drag of 900 px downward from the video's centre.
        Finger.swipe(shown, 0.5f, 0.5f, 0, 900);
        assertTrue(player.isMinimized());

        // From the minimized state, a swipe of 700 px to the left.
        Finger.swipe(shown, 0.5f, 0.5f, -700, 0);
        assertTrue(player.isClosed());
        // Off the screen's left edge, not left over the channel list.
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // A right edge at or left of x 0 means that the whole video lies past the window's left
        // edge.
        assertTrue(at[0] + shown.getWidth() <= 0);
        // Closing also stops playback, not only hides the player.
        Panels.waitFor(() -> player.getPlayer().getState() == MediaPlayer.PlayerState.STOPPED);
    }

    @Test
    public void theSeekBarOfAPlayingRecordSeeksOutsideFullScreen() throws Exception {
        // Channel 101's first telecast two days ago (the stand-in's id: day, channel, slot), recorded.
        FloatingPlayerFragment player = playing(activity -> activity.playTelecast((LocalDate.now().toEpochDay() - 2) * 100_000 + 10_100));
        View bar = player.getPlayer().getView().findViewById(R.id.id_7f09014d);
        // Starts at 10% of the bar's width and moves 80% of the width to the right, ending at 90%.
        Finger.swipe(bar, 0.1f, 0.5f, bar.getWidth() * 8 / 10, 0);
        assertTrue(player.isMaximized());
        // Passing half the duration shows that the seek took effect, while the earlier assert
        // shows the player stayed maximized.
        Panels.waitFor(() -> player.getPlayer().getCurrentPosition() > player.getPlayer().getDuration() / 2);
    }

    @Test
    public void fullScreenEnablesTheVolumeSwipe() throws Exception {
        FloatingPlayerFragment player = playing();
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // The music stream's volume before the swipe.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The tap comes before the swipe, so the volume is checked only after it; the player must
        // still report itself maximized afterwards.
        Finger.tap(player.getPlayer().getView().findViewById(R.id.id_7f090105));
        // Up along the player's right side.
        Finger.swipe(player.getPlayer().getView(), 0.8f, 0.8f, 0, -300);
        // Any rise over the earlier volume passes.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertTrue(player.isMaximized());
    }

    /** The channel's favourite mark as the provider reads it. */
    private static int favourite(long channelId) {
        // Queries the provider's row for the channel; try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TvContentProviderContract.channel(channelId), null, null, null, null)) {
            // Returns -1 when the provider has no row for the channel.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("favourite")) : -1;
        }
    }

    /** The toolbar's action view of the item, once shown. */
    private static View action(View view, int itemId) {
        // A matching item view counts only once it is shown and has a width, so items still being
        // laid out give null and the callers keep waiting.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId)
            return view.isShown() && view.getWidth() > 0 ? view : null;
        // The ViewGroup check sits in the loop condition, so a leaf view ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = action(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void thePlayersFavouriteStarIsTappedOnTheScreen() throws Exception {
        playing();
        Toolbar toolbar = controller.get().findViewById(R.id.main_toolbar);
        // The player's favourite item, id 1 (SimplePlayerFragmentEx), once the telecast's share item
        // beside it has shown and moved it.
        Panels.waitFor(() -> action(toolbar, 1) != null && toolbar.getMenu().findItem(R.id.id_7f090150).isVisible());
        // The channel is not a favourite before the tap.
        assertEquals(0, favourite(101));
        // A swipe of zero length acts as a tap at the item's centre.
        Finger.swipe(action(toolbar, 1), 0.5f, 0.5f, 0, 0);
        // The provider's value changes only after the tap has been handled, so it is waited for.
        Panels.waitFor(() -> favourite(101) == 1);
        // A second tap takes it out again.
        Finger.swipe(action(toolbar, 1), 0.5f, 0.5f, 0, 0);
        Panels.waitFor(() -> favourite(101) == 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMaximizedPlayersInfoIsOnAPlainBackground() throws Exception {
        // Native graphics mode draws real pixels, which the getPixel comparisons need.
        View video = playing().getPlayer().getView();
        View root = controller.get().getWindow().getDecorView();
        // A bitmap the size of the whole window receives the drawn screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The capture is written to a file for inspection; the assertions below use only the
        // bitmap.
        try (FileOutputStream png = new FileOutputStream(new File("target/maximized-player.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Between the player and the info's title, left of its scroll bar, only the info's own
        // background: nothing of the channel list under it.
        int[] at = new int[2];
        video.getLocationInWindow(at);
        // top is 2 px below the video's bottom edge, and the pixel at x 0 on that row is the
        // reference colour.
        int top = at[1] + video.getHeight() + 2, background = bitmap.getPixel(0, top);
        // Checks rows every 5 px over 30 px and columns every 10 px, stopping 40 px short of the
        // right edge; at a width of 1080 px, x runs from 0 to 1030.
        for (int y = top; y < top + 30; y += 5)
            for (int x = 0; x < root.getWidth() - 40; x += 10)
                assertEquals(background, bitmap.getPixel(x, y));
    }
}
