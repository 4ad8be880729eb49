package ru.cn.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Stands where TvContentProvider will be: answers each path with the rows a test gave it, and
 * records the selections asked for and the values inserted.
 */
public class RowsProvider extends ContentProvider {
    public static final Map<String, MatrixCursor> rows = new HashMap<>();
    /** Paths answered by a cursor of the provider's own kind, made afresh for each query. */
    public static final Map<String, Callable<Cursor>> cursors = new HashMap<>();
    public static final List<String> selections = new ArrayList<>();
    public static final List<ContentValues> inserted = new ArrayList<>();

    public static void register() {
        rows.clear();
        cursors.clear();
        selections.clear();
        inserted.clear();
        Robolectric.setupContentProvider(RowsProvider.class, "ru.cn.api.tw");
    }

    public static void put(Uri uri, String[] columns, Object[]... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : values)
            cursor.addRow(row);
        rows.put(uri.getPath(), cursor);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        selections.add(selection);
        if (cursors.containsKey(uri.getPath())) {
            try {
                return cursors.get(uri.getPath()).call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        MatrixCursor stored = rows.get(uri.getPath());
        if (stored == null)
            return null;

        MatrixCursor copy = new MatrixCursor(stored.getColumnNames());
        for (stored.moveToFirst(); !stored.isAfterLast(); stored.moveToNext()) {
            Object[] row = new Object[stored.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = stored.getString(i);
            copy.addRow(row);
        }
        return copy;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
