/*
 * Remembers the last and previous channel ids in SharedPreferences, using the kids-profile or
 * regular keys chosen at construction. A stored 0 means no channel.
 */
package ru.cn.domain;

import android.content.Context;
import android.content.SharedPreferences;

public class LastChannel {
    private SharedPreferences pref;

    // Используем разные ключи для сохранения канала в зависимости от того,
    // находится ли сейчас в РО дочерний профиль.
    // последний канал в рамках одного профиля
    private final String channelIdKey;
    // предыдущий канал в рамках одного профиля
    private final String prevChannelIdKey;

    public LastChannel(Context context, boolean forKids) {
        if (forKids) {
            channelIdKey = "child_cnId";
            prevChannelIdKey = "child_prevCnId";
        } else {
            channelIdKey = "cnId";
            prevChannelIdKey = "prevCnId";
        }

        pref = context.getSharedPreferences("SimplePlayerFragment_last_watched_channel", Context.MODE_PRIVATE);
    }

    /**
     * Resets only the kids-profile keys, whichever profile this instance was built for.
     */
    public void clearPrevChannel() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("child_prevCnId", 0);
        editor.putLong("child_cnId", 0);
        editor.apply();
    }

    public long getLastChannel() {
        return pref.getLong(channelIdKey, 0);
    }

    public long getPrevChannel() {
        return pref.getLong(prevChannelIdKey, 0);
    }

    /**
     * Example: with last=5, saving 7 gives last=7 and prev=5; saving 7 again changes nothing; when
     * last was 0, only last is written and prev keeps its old value.
     */
    public void saveLastChannel(long newChannelId) {
        long channelId = getLastChannel();
        if (channelId != newChannelId) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(channelIdKey, newChannelId);
            if (channelId > 0) {
                editor.putLong(prevChannelIdKey, channelId);
            }
            editor.apply();
        }
    }
}
