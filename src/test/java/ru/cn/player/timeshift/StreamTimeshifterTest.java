/*
 * Checks that StreamTimeshifter turns seek and start-over requests on a live playlist into
 * timeshift sources served by a local Backend. Each callback appends to one list: source, offset
 * and restart on success, or "failed" on failure. The await helper idles the main looper until the
 * expected number of entries arrives, so callbacks posted there can run. A fresh backend is
 * started with port argument 0 before each test and stopped after it.
 */
package ru.cn.player.timeshift;

import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import ru.cn.api.iptv.replies.MediaLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamTimeshifterTest {
    private Backend backend;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = Backend.start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void await(int count) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, then the count must match exactly; a
        // failure adds only one entry, so await(3) fails.
        for (int i = 0; i < 300 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void seekAndStartOverGiveShiftedSources() throws Exception {
        MediaLocation location = new MediaLocation(backend.url() + "live/1/101.m3u8");
        StreamTimeshifter timeshifter = new StreamTimeshifter(location, new StreamTimeshifter.Callback() {
            @Override public void onSeekCompleted(String source, int offset, boolean restart) {
                answers.add(source);
                answers.add(offset);
                answers.add(restart);
            }
            @Override public void onSeekFailed() { answers.add("failed"); }
        });
        timeshifter.seekTo(600);
        await(3);
        // Seeking to 600 gives a play.m3u8 under /timeshift with offset=600 in its query, offset
        // 600 and restart false.
        Uri source = Uri.parse((String) answers.get(0));
        assertEquals("/timeshift/play.m3u8", source.getPath());
        assertEquals("600", source.getQueryParameter("offset"));
        assertEquals(600, answers.get(1));
        assertEquals(false, answers.get(2));

        answers.clear();
        timeshifter.startOver();
        await(3);
        int offset = (Integer) answers.get(1);
        // The start-over offset is only checked against a range: above 0 and below 12 × 3600 =
        // 43200, with restart true.
        assertTrue(offset > 0 && offset < 12 * 3600);
        assertEquals(true, answers.get(2));
    }
}
