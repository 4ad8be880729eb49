/*
 * Stores blocked channels in one SQLite table, blocked, keyed by cnId. Insert and delete write
 * through the helper and then notify the given uri. Query registers that same uri on its cursor,
 * so observers requery after each change.
 */
package ru.cn.api.parental;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Channels the parent blocked, kept on the device. Insert takes a channel row ("cn_id" and
 * "title"); delete takes channel ids as selection arguments.
 */
public class BlockedChannelProvider extends ContentProvider {
    /**
     * Created in onCreate; the database file opens only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "blocked_channels.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // cnId as primary key keeps one row per channel.
                db.execSQL("CREATE TABLE blocked (cnId INTEGER PRIMARY KEY, title TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sortOrder are ignored: every row comes back with both columns,
        // ordered by cnId.
        Cursor cursor = helper.getReadableDatabase().query("blocked", new String[]{"cnId", "title"},
                null, null, null, null, "cnId");
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Long id = values.getAsLong("cn_id");
        if (id == null) {
            // Without cn_id nothing is stored and no change is notified.
            return null;
        }
        ContentValues row = new ContentValues();
        row.put("cnId", id);
        row.put("title", values.getAsString("title"));
        // CONFLICT_REPLACE means blocking an already blocked id replaces its row, e.g. with a new
        // title, rather than failing.
        helper.getWritableDatabase().insertWithOnConflict("blocked", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(getContext(), uri);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // With null selectionArgs nothing is deleted and 0 is returned, yet observers are still
        // notified.
        if (selectionArgs != null) {
            for (String id : selectionArgs) {
                // One delete per id; counts are summed, and an id not in the table adds 0.
                count += helper.getWritableDatabase().delete("blocked", "cnId = ?", new String[]{id});
            }
        }
        notifyChange(getContext(), uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void notifyChange(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }
}
