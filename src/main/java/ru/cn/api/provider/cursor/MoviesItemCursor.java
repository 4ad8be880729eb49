/*
 * Holds movie rows in an eleven-column in-memory table, filled from a Movie object or from its
 * separate fields. addRow joins the tag, director and actor arrays into comma-separated strings,
 * and the getters split them back. toMovieInfo unwraps a cursor wrapper around this class and
 * copies the current row into a MovieInfo.
 */
package ru.cn.api.provider.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import ru.cn.api.provider.Movie;
import ru.cn.tv.mobile.vod.MovieInfo;

public class MoviesItemCursor extends VodItemCursor {
    private static String[] columnNames = {"_id", "mv_id", "title", "picture_url", "short_description", "year", "description", "tags", "duration", "directors", "actors"};

    private int mvId;
    private int titleIndex;
    private int pictureIndex;
    private int yearIndex;
    private int descriptionIndex;
    private int tagsIndex;
    private int durationIndex;
    private int directorsIndex;
    private int actorsIndex;

    public void addRow(
            long mv_id, String title, String picture_url, String short_description, String year,
            String description, String[] tags, Long duration,
            String[] directors, String[] actors
    ) {
        // Null arrays are stored as an empty string. Values must not contain commas, because the
        // getters split on every comma.
        String tagsString = "";
        if (tags != null) {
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

        // mv_id fills both _id and mv_id; duration may be null, in which case getDuration reads 0.
        addRow(new Object[]{
                mv_id, mv_id, title, picture_url, short_description,
                year, description, tagsString, duration,
                directorsString, actorsString
        });
    }

    public MoviesItemCursor() {
        super(columnNames);

        mvId = getColumnIndex("mv_id");
        titleIndex = getColumnIndex("title");
        pictureIndex = getColumnIndex("picture_url");
        getColumnIndex("short_description");
        yearIndex = getColumnIndex("year");
        descriptionIndex = getColumnIndex("description");
        tagsIndex = getColumnIndex("tags");
        durationIndex = getColumnIndex("duration");
        directorsIndex = getColumnIndex("directors");
        actorsIndex = getColumnIndex("actors");
    }

    /**
     * Expects a CursorWrapper whose wrapped cursor is a MoviesItemCursor; otherwise the casts
     * throw. Returns null for an empty cursor, and otherwise reads the row the cursor is
     * positioned on, so the caller must have moved to a row first. The picture and the short
     * description are not copied.
     */
    public static MovieInfo toMovieInfo(Cursor cursor) {

        MoviesItemCursor movie = (MoviesItemCursor) ((CursorWrapper) cursor).getWrappedCursor();

        if (movie.getCount() == 0) {
            return null;
        }

        MovieInfo movieInfo = new MovieInfo();
        movieInfo.movieId = movie.getMovieId();
        movieInfo.title = movie.getTitle();
        movieInfo.description = movie.getDescription();
        movieInfo.year = movie.getYear();
        movieInfo.tags = movie.getTags();
        movieInfo.duration = movie.getDuration();
        movieInfo.directors = movie.getDirectors();
        movieInfo.actors = movie.getActors();

        return movieInfo;
    }

    /**
     * Passes the Movie's fields through in the order the field-based addRow expects.
     */
    public void addRow(Movie movie) {
        addRow(
                movie.id, movie.title, movie.pictureUrl, movie.shortDescription, movie.year,
                movie.description, movie.tags, movie.duration,
                movie.directors, movie.actors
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
        String s = getString(directorsIndex);
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    public long getDuration() {
        return getLong(durationIndex);
    }

    public long getMovieId() {
        return getLong(mvId);
    }

    @Override
    public String getPicture() {
        return getString(pictureIndex);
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
