/*
 * Holds the column name for each INotification field, including each kind's extra ids and the deep
 * link's scheme and host; the private constructor keeps the class from being instantiated.
 */
package ru.cn.notifications;

/**
 * Column names of a notifications cursor.
 */
public final class NotificationContract {
    public static final String messageKey = "message";
    public static final String filmIdKey = "film_id";
    public static final String channelIdKey = "channel_id";
    public static final String telecastIdKey = "telecast_id";
    public static final String createTimeKey = "create_time";
    public static final String deepLinkSchemeKey = "deep_link_scheme";
    public static final String deepLinkHostKey = "deep_link_host";

    private NotificationContract() {
    }
}
