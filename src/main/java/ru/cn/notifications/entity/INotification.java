/*
 * Models a notification as a closed set of kinds. Every kind carries the message text and
 * createTime, and each subclass adds the ids or link parts its target needs.
 */
package ru.cn.notifications.entity;

/**
 * A notification shown to the user; what it leads to depends on its kind.
 */
public abstract class INotification {
    public final String message;
    public final long createTime;

    /**
     * Private, so only the nested classes declared here can extend INotification; code that tells
     * kinds apart only has these five to check with instanceof.
     */
    private INotification(String message, long createTime) {
        this.message = message;
        this.createTime = createTime;
    }

    /**
     * Carries nothing beyond the shared text and time.
     */
    public static class Message extends INotification {
        public Message(String message, long createTime) {
            super(message, createTime);
        }
    }

    public static class NewFilmMessage extends INotification {
        public final long filmId;

        public NewFilmMessage(String message, long filmId, long createTime) {
            super(message, createTime);
            this.filmId = filmId;
        }
    }

    public static class NewChannelMessage extends INotification {
        public final long channelId;

        public NewChannelMessage(String message, long channelId, long createTime) {
            super(message, createTime);
            this.channelId = channelId;
        }
    }

    /**
     * Holds the channel id together with the telecast id, not the telecast id alone.
     */
    public static class NewTelecastMessage extends INotification {
        public final long channelId;
        public final long telecastId;

        public NewTelecastMessage(String message, long channelId, long telecastId, long createTime) {
            super(message, createTime);
            this.channelId = channelId;
            this.telecastId = telecastId;
        }
    }

    /**
     * Holds a deep link split into scheme and host, the same two parts that NotificationContract
     * names.
     */
    public static class LaunchAppSection extends INotification {
        public final String deepLinkScheme;
        public final String deepLinkHost;

        public LaunchAppSection(String message, String deepLinkScheme, String deepLinkHost, long createTime) {
            super(message, createTime);
            this.deepLinkScheme = deepLinkScheme;
            this.deepLinkHost = deepLinkHost;
        }
    }
}
