/*
 * Exercises the blocked-channel content provider through the application's ContentResolver, and
 * separately the AllowedChannels store. A ChannelCursor row is turned into ContentValues by
 * CursorConverter, inserted, queried back through its cnId column, and deleted by id, while a
 * ContentObserver confirms that the insert notifies the URI. The second test checks that insert
 * and removeAll return true only when the stored set changes, and that a second AllowedChannels on
 * the same context sees earlier inserts.
 */
package ru.cn.api.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import ru.cn.api.allowed.AllowedChannels;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.provider.Channel;
import ru.cn.api.provider.cursor.ChannelCursor;

@RunWith(RobolectricTestRunner.class)
public class BlockedChannelProviderTest {

    @Test
    public void aChannelRowIsBlockedAndUnblockedByItsId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = BlockedChannelProviderContract.blockedChannelsUri();
        boolean[] changed = {false};
        // Registered with descendants included and a null handler, so onChange runs on the
        // notifying thread. The flag is an array so the anonymous class can write to it.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });

        ChannelCursor channel = new ChannelCursor();
        Channel row = new Channel();
        row.channelId = 105;
        row.title = "Кино 18";
        row.addLocation(new MediaLocation("http://127.0.0.1/live/105.m3u8"));
        channel.addRow(row, null, null, false, false);
        channel.moveToFirst();
        resolver.insert(uri, CursorConverter.convert(channel));
        channel.close();
        assertTrue(changed[0]);

        Cursor blocked = resolver.query(uri, null, null, null, null);
        assertEquals(1, blocked.getCount());
        blocked.moveToFirst();
        assertEquals(105, blocked.getLong(blocked.getColumnIndex("cnId")));
        blocked.close();

        // The id goes in selectionArgs with no selection. Deleting it twice returns 1 and then 0,
        // so a repeated delete changes nothing.
        assertEquals(1, resolver.delete(uri, null, new String[]{"105"}));
        assertEquals(0, resolver.delete(uri, null, new String[]{"105"}));
        Cursor empty = resolver.query(uri, null, null, null, null);
        assertEquals(0, empty.getCount());
        empty.close();
    }

    @Test
    public void allowedChannelsReportWhetherTheyChanged() {
        AllowedChannels allowed = new AllowedChannels(RuntimeEnvironment.getApplication());

        assertTrue(allowed.insert(105));
        // A duplicate insert returns false.
        assertFalse(allowed.insert(105));
        assertTrue(allowed.insert(107));
        assertTrue(new AllowedChannels(RuntimeEnvironment.getApplication()).contains(107));
        // removeAll returns false when none of the ids are stored, and true when at least one is;
        // here 105 is removed while 1 is absent.
        assertFalse(allowed.removeAll(Arrays.asList(1L, 2L)));
        assertTrue(allowed.removeAll(Arrays.asList(1L, 105L)));
        // ids returns longs, so the list holds only 107L.
        assertEquals(Arrays.asList(107L), allowed.ids());
    }
}
