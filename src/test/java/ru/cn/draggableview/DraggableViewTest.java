package ru.cn.draggableview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.onlain.tv.mobile.moe.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DraggableViewTest {

    @Test
    public void maximizedMinimizedAndClosedPlaceThePlayerAndTellTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DraggableView view = (DraggableView) LayoutInflater.from(activity).inflate(R.layout.fragment_floating_player, null);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1600);
        List<String> events = new ArrayList<>();
        view.setListener(new DraggableView.DraggableViewListener() {
            @Override public void offsetChanged(float horizontalOffset, float verticalOffset) { }
            @Override public boolean dragViewClicked() { return false; }
            @Override public boolean dragViewDoubleClicked() { return false; }
            @Override public void maximized() { events.add("maximized"); }
            @Override public void minimized() { events.add("minimized"); }
            @Override public void closed() { events.add("closed"); }
        });
        View player = view.getChildAt(0);
        View below = view.getChildAt(1);
        int minWidth = view.getFirstViewMinWidth();
        int minHeight = view.getFirstViewMinHeight();
        int margin = Math.round(8 * activity.getResources().getDisplayMetrics().density);

        view.maximize(false);
        assertEquals(true, view.isMaximized());
        // Full width at 16:9 at the top, the second slot below it.
        assertEquals(Arrays.asList(0, 0, 1000, 562), Arrays.asList(player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()));
        assertEquals(Arrays.asList(562, View.VISIBLE), Arrays.asList(below.getTop(), below.getVisibility()));

        view.minimize(false);
        assertEquals(true, view.isMinimized());
        assertEquals(Arrays.asList(1000 - margin - minWidth, 1600 - margin - minHeight, minWidth, minHeight),
                Arrays.asList(player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()));
        assertEquals(View.GONE, below.getVisibility());

        view.close(false);
        assertEquals(true, view.isClosed());
        assertEquals(-minWidth, player.getLeft());
        assertEquals(Arrays.asList("maximized", "minimized", "closed"), events);
    }
}
