/*
 * Turns the rows of a notifications cursor into INotification objects, picking one subtype per row
 * from which fields hold usable values. map walks every row, reads columns through helpers that
 * treat a missing column as empty, and closes the cursor when it is done, so callers must not use
 * the cursor afterwards.
 */
package ru.cn.notifications.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.cn.notifications.NotificationContract;
import ru.cn.notifications.entity.INotification;

public class NotificationMapper {

	/**
	 * Reads the column as text and returns 0 when the column is absent, null or not all digits;
	 * for example "42" gives 42, while "-5" or "12a" give 0.
	 */
	private long getLong(Cursor cursor, String field) {
		int index = cursor.getColumnIndex(field);
		if (index == -1)
			return 0L;

		String result = cursor.getString(index);
		if (result == null)
			return 0L;

		if (!result.matches("\\d+"))
			return 0L;

		return Long.valueOf(result);
	}

	/**
	 * A missing column yields null, the same as a null value.
	 */
	private String getString(Cursor cursor, String field) {
		int index = cursor.getColumnIndex(field);
		if (index == -1)
			return null;

		return cursor.getString(index);
	}

	public List<INotification> map(Cursor cursor) {
		List<INotification> result = new ArrayList<INotification>();

		// On an empty cursor isAfterLast is true right after moveToFirst, so the loop is skipped
		// and an empty list is returned.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			String message = getString(cursor, NotificationContract.messageKey);
			long filmId = getLong(cursor, NotificationContract.filmIdKey);
			long channelId = getLong(cursor, NotificationContract.channelIdKey);
			long telecastId = getLong(cursor, NotificationContract.telecastIdKey);
			long createTime = getLong(cursor, NotificationContract.createTimeKey);

			String deepLinkScheme = getString(cursor, NotificationContract.deepLinkSchemeKey);
			String deepLinkHost = getString(cursor, NotificationContract.deepLinkHostKey);

			// The order of checks sets the priority: a message with both deep-link parts wins even
			// if ids are set, then telecast beats channel and channel beats film; a row with
			// telecastId 7 and channelId 3 becomes a NewTelecastMessage carrying both.
			if (message != null && deepLinkScheme != null && deepLinkHost != null) {
				result.add(new INotification.LaunchAppSection(message, deepLinkScheme, deepLinkHost, createTime));
			} else if (telecastId != 0L) {
				result.add(new INotification.NewTelecastMessage(message, channelId, telecastId, createTime));
			} else if (channelId != 0L) {
				result.add(new INotification.NewChannelMessage(message, channelId, createTime));
			} else if (filmId != 0L) {
				result.add(new INotification.NewFilmMessage(message, filmId, createTime));
			} else {
				result.add(new INotification.Message(message, createTime));
			}
		}

		cursor.close();

		return result;
	}
}
