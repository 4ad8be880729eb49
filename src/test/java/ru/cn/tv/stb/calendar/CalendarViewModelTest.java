/*
 * Checks that the calendar view model's date cursor follows the most recent channel id. Each
 * channel's dates URI is given its own rows in RowsProvider. The view model's dates LiveData is
 * observed forever. Switching from channel 5 to channel 6 must replace the cursor with channel 6's
 * single date. The observer writes into a one-element array because a lambda can only capture
 * effectively final locals.
 */
package ru.cn.tv.stb.calendar;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewModelTest {

    @Before
    public void setUp() {
        RowsProvider.register();
    }

    @Test
    public void theDatesAreThoseOfTheLastChannelChosen() throws Exception {
        String[] columns = {"_id", "cn_id", "year", "month", "day", "timezone"};
        RowsProvider.put(TvContentProviderContract.dates(5), columns,
                new Object[]{1, 5, 2026, 12, 13, 10800}, new Object[]{2, 5, 2026, 12, 14, 10800});
        RowsProvider.put(TvContentProviderContract.dates(6), columns, new Object[]{1, 6, 2027, 1, 2, 10800});

        CalendarViewModel viewModel = new CalendarViewModel(new RxLoader(RuntimeEnvironment.getApplication()));
        Cursor[] dates = {null};
        viewModel.dates().observeForever(cursor -> dates[0] = cursor);

        viewModel.setChannelId(5);
        // Loading is asynchronous, so the test polls until the observer has received a cursor.
        Panels.waitFor(() -> dates[0] != null);
        assertEquals(2, dates[0].getCount());

        viewModel.setChannelId(6);
        // The cursor is already non-null here, so the wait is on the count falling from 2 to 1,
        // which marks the second channel's result.
        Panels.waitFor(() -> dates[0].getCount() == 1);
        dates[0].moveToFirst();
        // Channel 6's only row is 2027-01-02, so year 2027 and month 1 show this is channel 6's
        // cursor and not channel 5's.
        assertEquals(2027, dates[0].getInt(dates[0].getColumnIndex("year")));
        assertEquals(1, dates[0].getInt(dates[0].getColumnIndex("month")));
    }
}
