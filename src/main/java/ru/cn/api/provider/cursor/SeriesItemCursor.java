/*
 * Holds series rows in a ten-column in-memory table, filled from a Series object or from its
 * separate fields. addRow turns the season numbers, tags, directors and actors into
 * comma-separated strings. getSeasonsNumbers and the list getters split them back. toSeriesInfo
 * unwraps a cursor wrapper around this class and copies the current row into a SeriesInfo.
 */
package ru.cn.api.provider.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import ru.cn.api.provider.Series;
import ru.cn.tv.mobile.vod.SeriesInfo;

public class SeriesItemCursor extends VodItemCursor {
    private static String[] columnNames = {"_id", "sr_id", "title", "picture_url", "description", "year", "tags", "seasons", "directors", "actors"};

    private int srIdIndex;
    private int titleIndex;
    private int pictureIndex;
    private int yearIndex;
    private int descriptionIndex;
    private int tagsIndex;
    private int seasonsIndex;
    private int direcorsIndex;
    private int actorsIndex;

    public void addRow(
            long sr_id, String title, String picture_url, String description,
            String year, String[] tags, int[] seasons,
            String[] directors, String[] actors
    ) {
        // Seasons are joined by hand, with a comma before every element after the first, e.g. {1,
        // 2, 5} becomes "1,2,5"; null or empty input leaves "".
        StringBuffer seasonsList = new StringBuffer();

        if (seasons != null && seasons.length > 0) {
            seasonsList.append(seasons[0]);

            for (int i = 1; i < seasons.length; i++) {
                seasonsList.append(",");
                seasonsList.append(seasons[i]);
            }
        }

        // Null or empty arrays are stored as ""; values must not contain commas, because the
        // getters split on every comma.
        String tagsString = "";
        if (tags != null && tags.length > 0) {
            tagsString = TextUtils.join(",", tags);
        }

        String directorsString = "";
        if (directors != null && directors.length != 0) {
            directorsString = TextUtils.join(",", directors);
        }

        String actorsString = "";
        if(actors != null && actors.length != 0) {
            actorsString = TextUtils.join(",", actors);
        }


        // sr_id fills both _id and sr_id, and the values follow the columnNames order.
        addRow(new Object[]{
                sr_id, sr_id, title, picture_url, description,
                year, tagsString, seasonsList.toString(), directorsString,
                actorsString
        });
    }

    public SeriesItemCursor() {
        super(columnNames);

        srIdIndex = getColumnIndex("sr_id");
        titleIndex = getColumnIndex("title");
        pictureIndex = getColumnIndex("picture_url");
        yearIndex = getColumnIndex("year");
        descriptionIndex = getColumnIndex("description");
        tagsIndex = getColumnIndex("tags");
        seasonsIndex = getColumnIndex("seasons");
        direcorsIndex = getColumnIndex("directors");
        actorsIndex = getColumnIndex("actors");
    }

    /**
     * Expects a CursorWrapper around a SeriesItemCursor; otherwise the casts throw. Returns null
     * for an empty cursor, and otherwise copies the row the cursor is positioned on, so the caller
     * must have moved to a row. The picture is not copied.
     */
    public static SeriesInfo toSeriesInfo(Cursor cursor) {

        SeriesItemCursor series = (SeriesItemCursor) ((CursorWrapper) cursor).getWrappedCursor();

        if (series.getCount() == 0) {
            return null;
        }

        SeriesInfo seriesInfo = new SeriesInfo();
        seriesInfo.seriesId = series.getSeriesId();
        seriesInfo.title = series.getTitle();
        seriesInfo.year = series.getYear();
        seriesInfo.description = series.getDescription();
        seriesInfo.tags = series.getTags();
        seriesInfo.seasons = series.getSeasonsNumbers();
        seriesInfo.directors = series.getDirectors();
        seriesInfo.actors = series.getActors();

        return seriesInfo;
    }

    /**
     * Passes the Series fields through in the order the field-based addRow expects.
     */
    public void addRow(Series series) {
        addRow(
                series.id, series.title, series.pictureUrl, series.description,
                series.year, series.tags, series.seasons,
                series.directors, series.actors
        );
    }

    public String[] getActors() {
        String s = getString(actorsIndex);
        // A null or empty column gives an empty array; otherwise the text is split on commas, e.g.
        // "A,B" gives {"A", "B"}.
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    public String getDescription() {
        return getString(descriptionIndex);
    }

    public String[] getDirectors() {
        String s = getString(direcorsIndex);
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    @Override
    public String getPicture() {
        return getString(pictureIndex);
    }

    /**
     * Reverses the join made in addRow: "1,2,5" gives {1, 2, 5}, and a null or empty column gives
     * an empty array. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public int[] getSeasonsNumbers() {
        String s = getString(seasonsIndex);

        if (s == null || s.isEmpty()) {
            return new int[0];
        }

        String[] splitSeasons = s.split(",");
        int[] seasons = new int[splitSeasons.length];

        for (int i = 0; i < splitSeasons.length; i++) {
            seasons[i] = Integer.parseInt(splitSeasons[i]);
        }

        return seasons;
    }

    public long getSeriesId() {
        return getLong(srIdIndex);
    }

    public String[] getTags() {
        String s = getString(tagsIndex);
        return s == null ? new String[0] : s.split(",");
    }

    @Override
    public String getTitle() {
        return getString(titleIndex);
    }

    @Override
    public String getYear() {
        return getString(yearIndex);
    }
}
