/*
 * Builds Schedule objects from telecasts and checks how they are grouped by day, deduplicated and
 * ordered. The first test fetches three days of channel 101's guide from the AppBackend server in
 * a fixed UTC+3 zone. It then finds today's telecasts and the one airing now, and round-trips a
 * telecast through JSON. The second test builds telecasts by hand on the epoch day to show how
 * telecasts sharing a start time are ordered.
 */
package ru.cn.api.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.ServiceLocator;
import ru.cn.api.tv.replies.DateTime;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastImage;
import ru.cn.testing.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void guideScheduleOfThreeDaysHoldsTodayAndTheTelecastOnAir() {
        // Territory 10 is three hours ahead of UTC.
        Calendar today = Calendar.getInstance(new SimpleTimeZone(3 * 3600 * 1000, ""));
        // Truncates to midnight in that zone, so today's millis equal the start of the day's first
        // telecast.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        List<String> days = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(today.getTimeZone());
        // Yesterday, today and tomorrow, each formatted in the same zone so that the day strings
        // match the guide's broadcast days.
        for (int shift = -1; shift <= 1; shift++) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DATE, shift);
            days.add(format.format(day.getTime()));
        }

        // The days go as one comma-separated string, followed by the territory.
        List<Telecast> telecasts = ServiceLocator.mediaGuide().schedule(101, String.join(",", days), 10).blockingGet().telecasts;
        Schedule schedule = new Schedule();
        // add returns how many telecasts it took, which is all of them on a first add.
        assertEquals(telecasts.size(), schedule.add(telecasts));

        assertTrue(schedule.containsDate(today));
        List<Telecast> ofToday = schedule.getTelecasts(today);
        assertEquals(6, ofToday.size());
        // Today's first telecast starts at midnight; both sides are compared in epoch seconds.
        assertEquals(today.getTimeInMillis() / 1000, ofToday.get(0).date.toSeconds());
        // 10800 seconds is the three-hour offset.
        assertEquals(10800, ofToday.get(0).date.timezone);

        Telecast current = schedule.getCurrentTelecast();
        long now = System.currentTimeMillis() / 1000;
        // The current telecast is the one whose half-open range [start, start + duration) contains
        // now.
        assertTrue(current.date.toSeconds() <= now && now < current.date.toSeconds() + current.duration);
        assertEquals(101, current.channel.channelId);
        assertNotNull(current.getImage(TelecastImage.Profile.IMAGE));

        // The id and image profile survive toJson followed by fromJson.
        Telecast copy = Telecast.fromJson(current.toJson());
        assertEquals(current.id, copy.id);
        assertEquals(TelecastImage.Profile.IMAGE, copy.images.get(0).profile);

        // The same days again add nothing.
        assertEquals(0, schedule.add(telecasts));
    }

    @Test
    public void addKeepsTelecastsStartingAtTheSameTime() {
        Schedule schedule = new Schedule();
        // These start at 100 and 200 seconds, each lasting 50.
        schedule.add(Arrays.asList(telecast(1, 100), telecast(2, 200)));

        // Both are counted: id 3 shares id 1's start of 100 but is still added, and id 4 starts at
        // 150.
        assertEquals(2, schedule.add(Arrays.asList(telecast(3, 100), telecast(4, 150))));

        List<Long> ids = new ArrayList<>();
        Calendar epoch = Calendar.getInstance(new SimpleTimeZone(0, ""));
        epoch.setTimeInMillis(0);
        for (Telecast telecast : schedule.getTelecasts(epoch)) {
            ids.add(telecast.id);
        }
        // Telecasts are ordered by start, with the earlier-added one first among equals: 1 and 3
        // at 100, 4 at 150, 2 at 200.
        assertEquals(Arrays.asList(1L, 3L, 4L, 2L), ids);
        // getTelecasts finds this day's telecasts while containsDate still reports false for it.
        assertFalse(schedule.containsDate(epoch));
    }

    private static Telecast telecast(long id, int startSeconds) {
        Telecast telecast = new Telecast();
        telecast.id = id;
        telecast.duration = 50;
        // Only year, month, day and second are set, so second alone places the start within the
        // day.
        telecast.date = new DateTime();
        telecast.date.year = 1970;
        telecast.date.month = 1;
        telecast.date.day = 1;
        telecast.date.second = startSeconds;
        return telecast;
    }
}
