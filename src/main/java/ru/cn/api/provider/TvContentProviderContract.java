/*
 * Builds content URIs, column name sets and cursor readers for a content provider under the
 * authority ru.cn.api.tw. Each factory starts from the content scheme and that authority, appends
 * fixed path words followed by ids rendered with String.valueOf, and adds query parameters only
 * where shown. Helper finds rubric columns through RubricColumn names, so those constant names
 * must match the column names in the cursors it reads.
 */
package ru.cn.api.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import ru.cn.api.catalogue.replies.Rubric;

public final class TvContentProviderContract {

    /**
     * Constant names double as column names through toString, so renaming a constant changes the
     * column it refers to.
     */
    public enum PlaylistColumn {
        _id, contractor_id, load_channels_time, title, location, priority
    }

    public enum RubricColumn {
        _id, title, description, ui_hint, has_subitems, image
    }

    public enum ChannelDateColumn {
        _id, cn_id, year, month, day, timezone
    }

    /**
     * Public and not final, so any code can reassign this shared value.
     */
    public static String queryAllowedChannels = "allowed_channels";

    public static Uri channelByNumberUri(int number, String ageFilter) {
        String numberString = String.valueOf(number);
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channel_by_number")
                .appendPath(numberString);

        if (ageFilter != null) {
            uriBuilder.appendQueryParameter("age_filter", ageFilter);
        }

        return uriBuilder.build();
    }

    public static Uri channel(long id) {
        String idString = String.valueOf(id);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channels")
                .appendPath(idString)
                .build();
    }

    public static Uri channels() {
        // Passing null means no age_filter parameter is added.
        return channels(null);
    }

    public static Uri channels(String ageFilter) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channels");
        if (ageFilter != null) {
            builder.appendQueryParameter("age_filter", ageFilter);
        }
        return builder.build();
    }

    /**
     * The result differs from channel(long) only by the literal next between channels and the id,
     * for example channels/next/42.
     */
    public static Uri nextChannelUri(long channelId, String ageFilter) {
        String channelIdString = String.valueOf(channelId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channels")
                .appendPath("next")
                .appendPath(channelIdString);

        if (ageFilter != null) {
            builder.appendQueryParameter("age_filter", ageFilter);
        }

        return builder.build();
    }

    /**
     * Same shape as nextChannelUri with prev in place of next, for example channels/prev/42.
     */
    public static Uri prevChannelUri(long channelId, String ageFilter) {
        String channelIdString = String.valueOf(channelId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channels")
                .appendPath("prev")
                .appendPath(channelIdString);

        if (ageFilter != null) {
            builder.appendQueryParameter("age_filter", ageFilter);
        }

        return builder.build();
    }

    /**
     * Takes no channel id; only the optional age filter is added to the fixed last_channel path.
     */
    public static Uri lastChannelUri(String ageFilter) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("last_channel");

        if (ageFilter != null) {
            builder.appendQueryParameter("age_filter", ageFilter);
        }

        return builder.build();
    }

    /**
     * The path is channels/locations/<id>, so the word locations sits where channel(long) puts an
     * id.
     */
    public static Uri channelLocations(long channelId) {
        String channelIdString = String.valueOf(channelId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channels")
                .appendPath("locations")
                .appendPath(channelIdString)
                .build();
    }

    /**
     * Telecast 9 gives schedule/locations/9.
     */
    public static Uri telecastLocationsUri(long telecastId) {
        String telecastIdString = String.valueOf(telecastId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("schedule")
                .appendPath("locations")
                .appendPath(telecastIdString)
                .build();
    }

    public static Uri currentTelecasts() {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("channels")
                .appendPath("current_telecasts")
                .build();
    }

    /**
     * The territory title is a path segment placed before the channel id: channel 7, territory 3
     * and title t give schedule/t/7?territoryId=3, and territory 0 omits the parameter. The title
     * takes the segment position that holds the literals locations and time in the other schedule
     * URIs.
     */
    public static Uri channelSchedule(long channelId, long territoryId, String territoryTitle) {
        String channelIdString = String.valueOf(channelId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("schedule")
                .appendPath(territoryTitle)
                .appendPath(channelIdString);

        if (territoryId != 0) {
            String territoryIdString = String.valueOf(territoryId);
            builder.appendQueryParameter("territoryId", territoryIdString);
        }

        return builder.build();
    }

    public static Uri telecastUri(long telecastId) {
        // Negative ids are rejected with a RuntimeException; zero is accepted.
        if (telecastId < 0) {
            throw new RuntimeException("telecastId=" + telecastId);
        }
        String telecastIdString = String.valueOf(telecastId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("schedule")
                .appendPath(telecastIdString)
                .build();
    }

    /**
     * The time goes in the path and the channel in the cnId parameter: channel 4 at time 1000
     * gives schedule/time/1000?cnId=4.
     */
    public static Uri telecastByTime(long channelId, long time) {
        String timeString = String.valueOf(time);
        String channelIdString = String.valueOf(channelId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("schedule")
                .appendPath("time")
                .appendPath(timeString)
                .appendQueryParameter("cnId", channelIdString)
                .build();
    }

    /**
     * The path word is spelled favourite_channels, which differs from the method name.
     */
    public static Uri favoriteChannel(long id) {
        String idString = String.valueOf(id);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("favourite_channels")
                .appendPath(idString)
                .build();
    }

    /**
     * Takes no arguments and always yields the same user_pin_code URI.
     */
    public static Uri userPornoPinCode() {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("user_pin_code")
                .build();
    }

    /**
     * Channel 3 with schedule id 8 gives navigation/3?telecast=8.
     */
    public static Uri prevNextTelecasts(long channelId, long scheduleId) {
        String channelIdString = String.valueOf(channelId);
        String scheduleIdString = String.valueOf(scheduleId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("navigation")
                .appendPath(channelIdString)
                .appendQueryParameter("telecast", scheduleIdString)
                .build();
    }

    /**
     * Channel 3 gives dates/3.
     */
    public static Uri dates(long channelId) {
        String channelIdString = String.valueOf(channelId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("dates")
                .appendPath(channelIdString)
                .build();
    }

    /**
     * Without an id this addresses contractor as a whole; contractor(long) appends the id as one
     * more segment.
     */
    public static Uri contractor() {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("contractor")
                .build();
    }

    public static Uri contractor(long id) {
        String idString = String.valueOf(id);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("contractor")
                .appendPath(idString)
                .build();
    }

    public static Uri contentProviders() {
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("content_providers");
        return builder.build();
    }

    /**
     * A fixed path with no parameters; the columns read from it are listed in PlaylistColumn.
     */
    public static Uri playlistUri() {
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("playlists");
        return builder.build();
    }

    public static Uri seriesUri(long movieId) {
        String movieIdString = String.valueOf(movieId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("series")
                .appendPath(movieIdString)
                .build();
    }

    /**
     * seriesUri uses the path word series and this uses series_by_id, so the two give different
     * URIs for the same id.
     */
    public static Uri seriesByIdUri(long movieId) {
        String movieIdString = String.valueOf(movieId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("series_by_id")
                .appendPath(movieIdString);
        return builder.build();
    }

    /**
     * Movie 10 and season 2 give episodes/10/2.
     */
    public static Uri episodesUri(long movieId, int season) {
        String movieIdString = String.valueOf(movieId);
        String seasonString = String.valueOf(season);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("episodes")
                .appendPath(movieIdString)
                .appendPath(seasonString)
                .build();
    }

    public static Uri moviesUri(long movieId) {
        String movieIdString = String.valueOf(movieId);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("movies")
                .appendPath(movieIdString)
                .build();
    }

    public static Uri movieByIdUri(long movieId) {
        //movie_by_id
        String movieIdString = String.valueOf(movieId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("movie_by_id")
                .appendPath(movieIdString);
        return builder.build();
    }

    /**
     * Movie 10 gives movie_locations/10.
     */
    public static Uri vodLocationUri(long movieId) {
        String movieIdString = String.valueOf(movieId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("movie_locations")
                .appendPath(movieIdString);
        return builder.build();
    }

    //rubricator/items/2144
    public static Uri rubricItemsUri(long parentRubricId, LongSparseArray<String> options) {
        String parentRubricIdString = String.valueOf(parentRubricId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("rubricator")
                .appendPath("items")
                .appendPath(parentRubricIdString);

        // Options are written as key,value; for each entry in the array's key order, so {3:"a",
        // 7:"b"} gives "3,a;7,b;". Values are inserted exactly as given.
        String optionsStr = "";
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                optionsStr += options.keyAt(i) + "," + options.valueAt(i) + ";";
            }
        }

        // The parameter is added only when at least one option exists, so null or empty options
        // give a URI with no query.
        if (optionsStr.length() > 0) {
            builder.appendQueryParameter("rubric_options", optionsStr);
        }

        return builder.build();
    }

    public static Uri rubricSearchItemsUri(long parentRubricId, LongSparseArray<String> options) {
        String optionsStr = "";
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                optionsStr += options.keyAt(i) + "," + options.valueAt(i) + ";";
            }
        }

        String parentRubricIdString = String.valueOf(parentRubricId);
        // Unlike rubricItemsUri, rubric_options is always appended here, so null or empty options
        // still produce the parameter with an empty value.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("rubricator")
                .appendPath("search_items")
                .appendPath(parentRubricIdString)
                .appendQueryParameter("rubric_options", optionsStr)
                .build();
    }

    /**
     * Takes no options; parent 5 gives rubricator/related/5.
     */
    public static Uri rubricRelated(long parentRubricId) {
        String parentRubricIdString = String.valueOf(parentRubricId);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("ru.cn.api.tw")
                .appendPath("rubricator")
                .appendPath("related")
                .appendPath(parentRubricIdString);
        return builder.build();
    }

    public static class Helper {

        public static long getRubricId(Cursor cursor) {
            // Reads the current row; the column is found by the _id constant's name.
            return cursor.getLong(cursor.getColumnIndex(RubricColumn._id.toString()));
        }

        public static String getRubricTitle(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(RubricColumn.title.toString()));
        }

        /**
         * Returns the UiHintType whose getValue equals the stored int, found by a linear scan over
         * all values; zero, negative and unmatched values all give null.
         */
        public static Rubric.UiHintType getRubricUiHint(Cursor cursor) {
            int uiHint = cursor.getInt(cursor.getColumnIndex(RubricColumn.ui_hint.toString()));
            if (uiHint > 0) {
                for (Rubric.UiHintType ui : Rubric.UiHintType.values()) {
                    if (ui.getValue() == uiHint) {
                        return ui;
                    }
                }
            }

            return null;
        }

        public static String getRubricDescription(Cursor cursor) {
            int index = cursor.getColumnIndex(RubricColumn.description.toString());
            // A cursor without a description column gives null rather than reading from index -1.
            if (index == -1) return null;

            return cursor.getString(index);
        }

    }

}
