/*
 * Retrofit interface for the places endpoint; the Single emits the parsed reply once or fails with
 * the request's error.
 */
package ru.dorvolio.moneyminer_api.data.retrofit;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;
import ru.dorvolio.moneyminer_api.data.replies.AdPlacesReply;

public interface MoneyMinerAPI {
    /** The places with their networks; placeIds is a comma-separated list. */
    @GET("places")
    Single<AdPlacesReply> places(@Query("place_ids") String placeIds);
}
