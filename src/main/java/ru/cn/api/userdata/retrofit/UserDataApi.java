/*
 * Retrofit endpoints of user data, all addressed by a caller-given path and selected by the action
 * query; elements pages with limit and offset, while delete and modify return ActionResults.
 */
package ru.cn.api.userdata.retrofit;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import ru.cn.api.userdata.replies.ActionResults;
import ru.cn.api.userdata.replies.ElementsReply;
import ru.cn.api.userdata.replies.ModifyRequests;

public interface UserDataApi {
    /**
     * encoded = true passes the path through as written, so slashes in it are not escaped.
     */
    @GET("{path}")
    Single<ElementsReply> elements(@Path(value = "path", encoded = true) String path, @Query("action") String action,
                                   @Query("format") String format, @Query("limit") int limit,
                                   @Query("offset") int offset, @Query("order_by") String orderBy,
                                   @Query("query") String query);

    /**
     * Deletion goes out as a GET, chosen by the action and query parameters.
     */
    @GET("{path}")
    Single<ActionResults> delete(@Path(value = "path", encoded = true) String path, @Query("action") String action,
                                 @Query("format") String format, @Query("query") String query);

    @POST("{path}")
    Single<ActionResults> modify(@Path(value = "path", encoded = true) String path, @Query("action") String action,
                                 @Query("format") String format, @Body ModifyRequests requests);
}
