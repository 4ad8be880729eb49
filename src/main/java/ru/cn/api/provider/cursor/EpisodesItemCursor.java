/*
 * Matrix cursor of episode rows whose getters read the current row by fixed column index, so
 * columnNames, addRow and the getters must keep one order.
 */
package ru.cn.api.provider.cursor;

public class EpisodesItemCursor extends MatrixCursorEx {
    private static final String[] columnNames = {"_id", "picture_url", "title", "duration", "episode"};

    public EpisodesItemCursor() {
        super(columnNames);
    }

    public void addRow(long episodeId, String pictureUrl, String title, Long duration, int episodeNumber) {
        addRow(new Object[]{episodeId, pictureUrl, title, duration, episodeNumber});
    }

    public long getEpisodeId() {
        return getLong(0);
    }

    public String getPicture() {
        return getString(1);
    }

    public String getTitle() {
        return getString(2);
    }

    public Long getDuration() {
        // Checks isNull first so a missing duration comes back as null, not 0.
        return isNull(3) ? null : getLong(3);
    }

    public int getEpisodeNumber() {
        return getInt(4);
    }
}
