/*
 * Binds each cursor row's title column to the row layout's text1 view; flags 0 means the adapter
 * registers no content observer.
 */
package ru.cn.tv.playlists;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/** Rows of user playlists: each shows its title. */
class UserPlaylistsAdapter extends SimpleCursorAdapter {

    UserPlaylistsAdapter(Context context, int layout, Cursor cursor) {
        super(context, layout, cursor, new String[]{"title"}, new int[]{android.R.id.text1}, 0);
    }
}
