/*
 * Builds the content uri of the blocked channel table from AUTHORITY; resolver calls reach the
 * provider only if it is registered under that same authority.
 */
package ru.cn.api.parental;

import android.content.ContentResolver;
import android.net.Uri;

public class BlockedChannelProviderContract {
    public static final String AUTHORITY = "ru.cn.api.parental";

    /** Rows of blocked channels with the column "cnId". */
    public static Uri blockedChannelsUri() {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath("blocked_channels")
                .build();
    }
}
