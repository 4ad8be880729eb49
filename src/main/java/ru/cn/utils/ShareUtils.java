/*
 * Builds one ACTION_SEND text intent whose text joins only the parts that are present.
 */
package ru.cn.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for sharing what is playing with other apps.
 */
public class ShareUtils {

    /** A plain-text share of a telecast: its title, the channel it is on, and its page. */
    public static Intent shareIntent(Context context, String title, String channelTitle, String url) {
        // Separators appear only between present parts: "News", "One" and "u" give "News (One)"
        // followed by "u" on a new line, while a null title gives just "One".
        StringBuilder text = new StringBuilder(title != null ? title : "");
        if (channelTitle != null && !channelTitle.isEmpty())
            text.append(text.length() > 0 ? " (" + channelTitle + ")" : channelTitle);
        if (url != null && !url.isEmpty())
            text.append(text.length() > 0 ? "\n" : "").append(url);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }
}
