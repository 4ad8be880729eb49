/*
 * Matrix cursor of telecast rows; addRow writes the thirteen columns in columnNames order and the
 * getters read them back by index, so inserting a column shifts every later index.
 */
package ru.cn.api.provider.cursor;

public class TelecastItemCursor extends MatrixCursorEx {
    private static final String[] columnNames = {"_id", "telecast_id", "time", "duration", "title", "image",
            "channel_title", "cn_id", "contractor_id", "is_denied", "highlight", "views_count", "description"};

    public TelecastItemCursor() {
        super(columnNames);
    }

    public void addRow(long telecastId, long time, int duration, String title, String image, String channelTitle,
                       long channelId, long contractorId, int isDenied, boolean highlight, int viewsCount,
                       String description) {
        // telecastId fills both _id and telecast_id; isDenied is stored as the given int, while
        // highlight becomes 1 or 0.
        addRow(new Object[]{telecastId, telecastId, time, duration, title, image, channelTitle, channelId,
                contractorId, isDenied, highlight ? 1 : 0, viewsCount, description});
    }

    public long getTelecastId() {
        return getLong(1);
    }

    public long getTime() {
        return getLong(2);
    }

    public long getDuration() {
        return getLong(3);
    }

    public String getTitle() {
        return getString(4);
    }

    public String getImage() {
        return getString(5);
    }

    public String getChannelTitle() {
        return getString(6);
    }

    public long getChannelId() {
        return getLong(7);
    }

    public long getContractorId() {
        return getLong(8);
    }

    public boolean isPaid() {
        // Reads the is_denied column: any nonzero value counts as true.
        return getInt(9) != 0;
    }

    public int getViewsCount() {
        return getInt(11);
    }
}
