/*
 * Matrix cursor for mixed search results: each add stores the id, the ContentType name and the
 * item serialised to JSON. The typed getters parse that JSON back only when the row's type
 * matches. Inside this file, the nested Channel, Movie, Series and Telecast classes shadow the
 * same-named classes of ru.cn.api.provider.
 */
package ru.cn.api.provider.cursor;

import com.google.gson.Gson;

import ru.cn.api.provider.ContentType;

/**
 * Search results of mixed kinds; each row keeps its item as JSON beside its kind.
 */
public class SearchContentCursor extends MatrixCursorEx {
    private static final String[] columnNames = {"_id", "content_type", "data"};
    /**
     * One shared Gson serves every row; JSON keys are the nested classes' field names, so renaming
     * a field stops rows already written from reading back into it.
     */
    private static final Gson gson = new Gson();

    public SearchContentCursor() {
        super(columnNames);
    }

    public void addChannel(Channel channel) {
        add(channel.id, ContentType.CHANNEL, channel);
    }

    public void addMovie(Movie movie) {
        add(movie.id, ContentType.MOVIE, movie);
    }

    public void addSeries(Series series) {
        add(series.id, ContentType.SERIES, series);
    }

    public void addTelecast(Telecast telecast) {
        add(telecast.id, ContentType.TELECAST, telecast);
    }

    private void add(long id, ContentType type, Object item) {
        // Storing type.name() lets getContentType rebuild the constant with valueOf.
        addRow(new Object[]{id, type.name(), gson.toJson(item)});
    }

    public long getContentId() {
        return getLong(0);
    }

    public ContentType getContentType() {
        // valueOf throws for a string that is not a constant name; rows added through add always
        // hold a valid one.
        return ContentType.valueOf(getString(1));
    }

    public Channel getChannel() {
        return item(ContentType.CHANNEL, Channel.class);
    }

    public Movie getMovie() {
        return item(ContentType.MOVIE, Movie.class);
    }

    public Series getSeries() {
        return item(ContentType.SERIES, Series.class);
    }

    public Telecast getTelecast() {
        return item(ContentType.TELECAST, Telecast.class);
    }

    private <T> T item(ContentType type, Class<T> itemClass) {
        // Returns null for a row of another kind instead of forcing the JSON into the wrong class;
        // e.g. getMovie on a CHANNEL row gives null.
        return getContentType() == type ? gson.fromJson(getString(2), itemClass) : null;
    }

    public static class Channel {
        public long id;
        public String title;
        public boolean hasSchedule;
        public long cnId;
        public boolean isDenied;
        public long contractorId;
        public String imageUrl;
        public boolean isRecordable;
    }

    public static class Movie {
        public long id;
        public String title;
        public String picture;
        public String year;
        public String description;
        public String[] tags;
        public Long duration;
        public String[] directors;
        public String[] actors;
    }

    public static class Series {
        public long id;
        public String title;
        public String picture;
        public String description;
        public String year;
        public String[] tags;
        public int[] seasons;
        public String[] directors;
        public String[] actors;
    }

    public static class Telecast {
        public long id;
        public String title;
        public long cnId;
        public boolean isDenied;
        public long contractorId;
        public String imageUrl;
        public String channelTitle;
        public long telecastTimeIndex;
    }
}
