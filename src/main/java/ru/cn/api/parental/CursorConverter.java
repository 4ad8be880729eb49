/*
 * Copies a cursor row into ContentValues keyed by column name, keeping each cell's storage type.
 */
package ru.cn.api.parental;

import android.content.ContentValues;
import android.database.Cursor;

public class CursorConverter {

    /**
     * The cursor's current row, column by column.
     */
    public static ContentValues convert(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Reads only the row the cursor is on; the caller must move it to a row first, or the get
        // calls fail.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Integers come back as Long and floats as Double, whatever width the column
                    // declared; e.g. cnId 5 becomes 5L.
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(name, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                // FIELD_TYPE_NULL lands here, so the key is kept with a null value rather than
                // dropped.
                default:
                    values.putNull(name);
                    break;
            }
        }
        return values;
    }
}
