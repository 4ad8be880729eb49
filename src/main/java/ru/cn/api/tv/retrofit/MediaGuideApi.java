/*
 * Retrofit endpoints of the media guide: telecasts by ids, channel info by ids or by titles, and a
 * channel's schedule.
 */
package ru.cn.api.tv.retrofit;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ru.cn.api.tv.TitlesRequest;
import ru.cn.api.tv.replies.ChannelInfoResponse;
import ru.cn.api.tv.replies.TelecastsResponse;

public interface MediaGuideApi {
    @GET("telecasts")
    Single<TelecastsResponse> telecasts(@Query("id") String ids);

    /**
     * territoryId is boxed so it can be null; Retrofit leaves a null query parameter out of the
     * url.
     */
    @GET("channels")
    Single<ChannelInfoResponse> channelsInfo(@Query("id") String ids, @Query("fields") String fields,
                                             @Query("territoryId") Long territoryId);

    /**
     * Here territoryId is primitive, so it is always sent.
     */
    @GET("schedule")
    Single<TelecastsResponse> schedule(@Query("channel") long channelId, @Query("dates") String dates,
                                       @Query("territoryId") long territoryId);

    @POST("channels/by-titles")
    Single<ChannelInfoResponse> infosByTitles(@Body TitlesRequest request);
}
