/*
 * Matrix cursor of schedule rows; addRow writes values in columnNames order, and each getter reads
 * its fixed index from the current row, so adding a column shifts every later index.
 */
package ru.cn.api.provider.cursor;

public class ScheduleItemCursor extends MatrixCursorEx {
    private static final String[] columnNames = {"_id", "telecast_id", "cn_id", "channel_title", "time",
            "duration", "title", "has_records", "is_denied"};

    public ScheduleItemCursor() {
        super(columnNames);
    }

    public void addRow(long telecastId, long channelId, String channelTitle, long time, int duration, String title,
                       boolean hasRecords, boolean isDenied) {
        // The telecast id fills both _id and telecast_id; booleans are stored as 1 or 0 and read
        // back with != 0.
        addRow(new Object[]{telecastId, telecastId, channelId, channelTitle, time, duration, title,
                hasRecords ? 1 : 0, isDenied ? 1 : 0});
    }

    public long getTelecastId() {
        return getLong(1);
    }

    public long getChannelId() {
        return getLong(2);
    }

    public String getChannelTitle() {
        return getString(3);
    }

    public long getTime() {
        return getLong(4);
    }

    public long getDuration() {
        return getLong(5);
    }

    public String getTitle() {
        return getString(6);
    }

    public boolean hasRecords() {
        return getInt(7) != 0;
    }

    public boolean isDenied() {
        return getInt(8) != 0;
    }

    /**
     * Whether the telecast is on air now.
     */
    public boolean isOnTime() {
        return isOnTime(System.currentTimeMillis());
    }

    /** Whether the telecast is on air at nowMs (milliseconds). */
    public boolean isOnTime(long nowMs) {
        // Times are in seconds: nowMs is truncated, the start counts and the end does not; e.g.
        // time 1000, duration 600 and nowMs 1_300_500 give now 1300, which is on air.
        long now = nowMs / 1000;
        return getTime() <= now && now < getTime() + getDuration();
    }
}
