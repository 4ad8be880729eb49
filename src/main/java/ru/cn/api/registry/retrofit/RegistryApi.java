/*
 * Retrofit endpoints of the registry: services, whereami, contractors and territories, each
 * returning one reply as a Single; ids are passed as a single query string.
 */
package ru.cn.api.registry.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;
import ru.cn.api.registry.replies.Contractor;
import ru.cn.api.registry.replies.Service;
import ru.cn.api.registry.replies.TerritoriesList;
import ru.cn.api.registry.replies.WhereAmI;

public interface RegistryApi {
    @GET("services")
    Single<ServicesReply> services();

    @GET("whereami")
    Single<WhereAmI> whereAmI();

    @GET("contractors")
    Single<ContractorsReply> contractors(@Query("id") String ids);

    @GET("territories")
    Single<TerritoriesList> territories(@Query("id") String ids);

    /**
     * Member classes of an interface are implicitly public and static, so Gson can build these
     * without an outer instance.
     */
    class ServicesReply {
        @SerializedName("services")
        public List<Service> services;
    }

    class ContractorsReply {
        @SerializedName("contractors")
        public List<Contractor> contractors;
    }
}
