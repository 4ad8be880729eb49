/*
 * Retrofit declaration of the catalogue service's endpoints. Each call returns an RxJava Single
 * that either emits the parsed reply once or fails. List endpoints share SelectionPage and are
 * paged through the limit and skip query parameters.
 */
package ru.cn.api.catalogue.retrofit;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import ru.cn.api.catalogue.replies.CatalogueEpisodesItem;
import ru.cn.api.catalogue.replies.CatalogueItem;
import ru.cn.api.catalogue.replies.CatalogueMovieItem;
import ru.cn.api.catalogue.replies.CatalogueSeriesItem;
import ru.cn.api.catalogue.replies.Rubricator;
import ru.cn.api.catalogue.replies.SelectionPage;

public interface CatalogueApi {
    @GET("rubricator")
    Single<Rubricator> rubricator();

    /**
     * Retrofit leaves out a query parameter whose argument is null, so a null options string sends
     * the request with no options parameter.
     */
    @GET("rubrics/{id}/items")
    Single<SelectionPage<CatalogueItem>> items(@Path("id") long rubricId, @Query("limit") int limit,
                                               @Query("skip") int skip, @Query("options") String options);

    /**
     * Shares its Java name with the paged items call but uses a different path and a fields query,
     * so the argument list decides which request is made.
     */
    @GET("rubrics/{id}")
    Single<SelectionPage<CatalogueItem>> items(@Path("id") long rubricId, @Query("fields") String fields);

    /**
     * allepisodes and episodes call the same path, and only episodes adds the options query that
     * carries a season filter.
     */
    @GET("series/{id}/episodes")
    Single<SelectionPage<CatalogueEpisodesItem>> allepisodes(@Path("id") long seriesId, @Query("limit") int limit,
                                                             @Query("skip") int skip);

    @GET("series/{id}/episodes")
    Single<SelectionPage<CatalogueEpisodesItem>> episodes(@Path("id") long seriesId, @Query("limit") int limit,
                                                          @Query("skip") int skip, @Query("options") String seasonFilter);

    /**
     * The ids go as one string into a single id query parameter, so the caller builds the list
     * format. Here skip comes before limit, the reverse of the collection variants.
     */
    @GET("movies")
    Single<SelectionPage<CatalogueMovieItem>> movies(@Query("id") String ids, @Query("skip") int skip,
                                                     @Query("limit") int limit);

    /**
     * Same Java name as the movies call above, but it takes a collection id in the path.
     */
    @GET("collections/{id}/movies")
    Single<SelectionPage<CatalogueMovieItem>> movies(@Path("id") long collectionId, @Query("limit") int limit,
                                                     @Query("skip") int skip);

    @GET("series")
    Single<SelectionPage<CatalogueSeriesItem>> series(@Query("id") String ids, @Query("skip") int skip,
                                                      @Query("limit") int limit);

    @GET("collections/{id}/series")
    Single<SelectionPage<CatalogueSeriesItem>> series(@Path("id") long collectionId, @Query("limit") int limit,
                                                      @Query("skip") int skip);
}
