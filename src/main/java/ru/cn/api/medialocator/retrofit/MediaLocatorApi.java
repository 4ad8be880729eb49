/*
 * Retrofit endpoints of the media locator: records takes telecast ids as one query string,
 * vodRecords takes a single movie id, and each answers once as a Single.
 */
package ru.cn.api.medialocator.retrofit;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;
import ru.cn.api.medialocator.replies.SourcesReply;
import ru.cn.api.medialocator.replies.VodSourcesReply;

public interface MediaLocatorApi {
    @GET("records")
    Single<SourcesReply> records(@Query("id") String telecastIds);

    @GET("vod")
    Single<VodSourcesReply> vodRecords(@Query("id") long movieId);
}
