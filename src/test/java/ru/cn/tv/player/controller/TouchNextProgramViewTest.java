/*
 * Shows TouchNextProgramView with a next telecast and runs the paused main looper's clock. The
 * card selects the telecast on its own after eight seconds, with autoSelect true. Tapping
 * id_7f090088 before then reports close, hides the view and cancels that selection.
 */
package ru.cn.tv.player.controller;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.testing.Finger;
import ru.onlain.tv.mobile.moe.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchNextProgramViewTest {

    @Test
    public void nextProgrammeIsChosenOnItsOwnUnlessClosed() {
        // Frames at their times, so the card's 8-second progress animation does not run the clock
        // past the close tap in one frame.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null attributes: the view is built in code with its defaults.
        TouchNextProgramView view = new TouchNextProgramView(activity, null);
        activity.setContentView(view);
        List<String> events = new ArrayList<>();
        view.setListener(new TouchNextProgramView.EventListener() {
            @Override public void onClose() { events.add("close"); }
            @Override public void onSelectMedia(long mediaId, boolean autoSelect) { events.add(mediaId + " " + autoSelect); }
        });
        Telecast next = new Telecast();
        next.id = 77;
        next.title = "Evening news";

        // Eight seconds of looper time lead to onSelectMedia with id 77 and autoSelect true.
        view.show(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Arrays.asList("77 true"), events);

        // Closed before the time is up, nothing is chosen.
        view.show(next);
        Finger.tap(view.findViewById(R.id.id_7f090088));
        // Ten seconds, past the eight-second mark of the second showing, add no selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("77 true", "close"), events);
        assertEquals(View.GONE, view.getVisibility());
    }
}
