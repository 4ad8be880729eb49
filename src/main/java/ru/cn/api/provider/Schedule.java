/*
 * Keeps a list of telecasts ordered by start time in seconds and answers lookups by instant and by
 * calendar day. add merges new telecasts into that order, setCurrentTelecast both caches a
 * telecast and merges it, and find checks the cached telecast before scanning the list.
 */
package ru.cn.api.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.cn.api.tv.replies.Telecast;

public class Schedule {
    private List<Telecast> telecasts = new ArrayList<Telecast>();
    private Telecast currentTelecast;

    /**
     * Half-open interval: a start of 1000 with a duration of 600 covers 1000 through 1599, but not
     * 1600.
     */
    private boolean inRangeOfTelecast(Telecast telecast, long time) {
        long start = telecast.date.toSeconds();
        long end = start + telecast.duration;

        if (time < start) {
            return false;
        }

        if (time >= start && time < end) {
            return true;
        }

        return false;
    }

    private List<Telecast> telecastsByDate(Calendar date) {
        // Both ends of the day window are converted from milliseconds to seconds to match telecast
        // start times.
        final long start = date.getTimeInMillis() / 1000;

        Calendar endCalendar = (Calendar) date.clone();
        endCalendar.add(Calendar.DATE, 1);
        final long end = endCalendar.getTimeInMillis() / 1000;

        return telecastsByPeriod(start, end);
    }

    /**
     * Selection uses the start time only, so a telecast that began before start but runs into the
     * period is left out.
     */
    private List<Telecast> telecastsByPeriod(long start, long end) {
        List<Telecast> result = new ArrayList<Telecast>();
        for (Telecast telecast : telecasts) {
            long timeInSec = telecast.date.toSeconds();
            if (timeInSec >= start && timeInSec < end) {
                result.add(telecast);
            }
        }
        return result;
    }

    public int add(List<Telecast> data) {
        if (data.isEmpty()) {
            return 0;
        }

        if (telecasts.isEmpty()) {
            telecasts.addAll(data);
            return data.size();
        }

        int oldSize = telecasts.size();
        int i = 0, n = 0;

        // Two-pointer merge that assumes both lists are ordered by start time. Ids are compared
        // only at aligned positions, so a repeat elsewhere is inserted again. Example: stored
        // [A@100, B@300] with data [C@200] passes A, inserts C before B, gives [A, C, B] and
        // returns 1.
        while (i < telecasts.size() && n < data.size()) {
            Telecast current = telecasts.get(i);
            Telecast added = data.get(n);

            if (current.id != added.id) {
                long currentTime = current.date.toSeconds();
                long addedTime = added.date.toSeconds();

                if (currentTime <= addedTime) {
                    // An added item starting at the same time as a stored one goes after it.
                    ++i;
                } else {
                    telecasts.add(i, added);
                    ++i;
                    ++n;
                }
            }
            else {
                i += 1;
                n += 1;
            }

            // Once every stored item has been passed, the rest of data is appended in one step;
            // for example D@400 after B@300 lands at the end.
            if (i == telecasts.size()) {
                telecasts.addAll(i, data.subList(n, data.size()));
                break;
            }
        }

        return telecasts.size() - oldSize;
    }

    public boolean containsDate(Calendar date) {
        if (telecasts.isEmpty()) {
            return false;
        }

        long start = date.getTimeInMillis() / 1000;
        Calendar endCalendar = (Calendar) date.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = endCalendar.getTimeInMillis() / 1000;

        List<Telecast> checkTelecasts = telecastsByPeriod(start, end);
        if (checkTelecasts.isEmpty()) {
            return false;
        }

        // The day is reported as not held when its first telecast is also the earliest one stored.
        if (checkTelecasts.get(0).id == telecasts.get(0).id) {
            return false;
        }

        Telecast lastTelecast = checkTelecasts.get(checkTelecasts.size() - 1);
        end = lastTelecast.date.toSeconds() + lastTelecast.duration;
        // Coverage must reach the next day's start: a telecast starting one hour before midnight
        // and lasting 7,200 s ends an hour past it and passes.
        return end >= (endCalendar.getTimeInMillis() / 1000);
    }

    public Telecast find(long time) {
        if (currentTelecast != null && inRangeOfTelecast(currentTelecast, time)) {
            return currentTelecast;
        }

        for (Telecast telecast : telecasts) {
            if (inRangeOfTelecast(telecast, time)) {
                return telecast;
            }
        }

        return null;
    }

    public Telecast getCurrentTelecast() {
        return getCurrentTelecast(false);
    }

    public Telecast getCurrentTelecast(boolean mayBeNull) {
        Telecast telecast = find(System.currentTimeMillis() / 1000);
        // With mayBeNull set, a miss falls back to the cached telecast, which may itself be null;
        // without it, a miss returns null.
        if (telecast == null && mayBeNull) {
            return currentTelecast;
        }

        return telecast;
    }

    public List<Telecast> getTelecasts(Calendar date) {
        return telecastsByDate(date);
    }

    public void setCurrentTelecast(Telecast value) {
        currentTelecast = value;
        if (value != null) {
            // Merging makes the telecast visible to find, the day queries and containsDate, not
            // only to the cache check.
            add(Arrays.asList(value));
        }
    }
}
