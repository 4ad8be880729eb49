/*
 * All state is static: one OkHttpClient, Retrofit instances cached by base address, the registry's
 * service list, the whereAmI reply, and the contractors fetched so far. setRegistryLocation drops
 * all of it together. The service list is fetched the first time any lookup needs it, and that
 * fetch also registers the sign-in services with Auth. The API getters find a service by type and
 * contractor and return a Retrofit proxy for its location, or null when the registry lists none.
 * Fetches use blockingGet, so they block the calling thread.
 */
package ru.cn.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.cn.api.catalogue.retrofit.CatalogueApi;
import ru.cn.api.medialocator.retrofit.MediaLocatorApi;
import ru.cn.api.registry.replies.Contractor;
import ru.cn.api.registry.replies.ContractorImage;
import ru.cn.api.registry.replies.Service;
import ru.dorvolio.auth.Auth;
import ru.dorvolio.auth.ContractorAuth;
import ru.cn.api.registry.replies.WhereAmI;
import ru.cn.api.registry.retrofit.RegistryApi;
import ru.cn.api.tv.replies.TelecastImage;
import ru.cn.api.tv.retrofit.ImageProfileSerializer;
import ru.cn.api.tv.retrofit.MediaGuideApi;
import ru.cn.api.userdata.replies.Attributes;
import ru.cn.api.userdata.retrofit.AttributesSerializer;
import ru.cn.api.userdata.retrofit.UserDataApi;
import ru.dorvolio.moneyminer_api.data.retrofit.MoneyMinerAPI;
import ru.dorvolio.promocode_api.PromoCodeUrlFactory;

/**
 * Finds the backend services through the registry. The registry's address is the one setting
 * (system property "registry.location"); every other address comes from its answers.
 */
public final class ServiceLocator {
    private static String registryLocation =
            System.getProperty("registry.location", "http://127.0.0.1:8080/registry/");

    /**
     * Image profiles and attributes have their own serializers. Contractor image profile types are
     * read from their int value, and an unknown value becomes null instead of an error.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(TelecastImage.Profile.class, new ImageProfileSerializer())
            .registerTypeAdapter(Attributes.class, new AttributesSerializer())
            .registerTypeAdapter(ContractorImage.ProfileType.class, (JsonDeserializer<ContractorImage.ProfileType>)
                    (json, type, context) -> {
                        for (ContractorImage.ProfileType profile : ContractorImage.ProfileType.values()) {
                            if (profile.getValue() == json.getAsInt()) {
                                return profile;
                            }
                        }
                        return null;
                    })
            .create();

    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Keyed by base address only, so the first api() call for an address fixes its call factory.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    /**
     * Filled by getWhereAmI and getContractor.
     */
    private static final Map<Long, Contractor> contractors = new HashMap<>();
    private static List<Service> services;
    private static WhereAmI whereAmI;

    private ServiceLocator() {
    }

    /**
     * Clearing every cache makes the next lookup read the new registry. Earlier Auth registrations
     * are not undone here.
     */
    public static synchronized void setRegistryLocation(String location) {
        registryLocation = location;
        retrofits.clear();
        contractors.clear();
        services = null;
        whereAmI = null;
    }

    public static OkHttpClient httpClient() {
        return httpClient;
    }

    /**
     * The calls to a contractor's services (0: those run by no contractor): through its
     * ContractorAuth, which adds the account's access token, when the contractor signs users in.
     */
    public static Call.Factory callFactory(long contractorId) {
        // Looked up again on every call, so a contractor that signs in later is used by the next
        // request.
        ContractorAuth auth = Auth.INSTANCE.getContractorAuth(contractorId);
        return auth != null ? auth.callFactory() : httpClient;
    }

    public static RegistryApi registry() {
        // The registry is reached directly by its address, not through a looked-up service.
        return api(registryLocation, null, RegistryApi.class);
    }

    public static CatalogueApi catalogue() {
        return api(Service.Type.catalogue, null, CatalogueApi.class);
    }

    public static MediaGuideApi mediaGuide() {
        return api(Service.Type.tv_guide, null, MediaGuideApi.class);
    }

    public static UserDataApi userData() {
        Service service = getRegistryService(Service.Type.user_data, null);
        // Passing 0 sends every call through callFactory(0), so the sign-in registered for
        // contractor 0, if any, applies.
        return service == null ? null : api(service.getLocation(), 0L, UserDataApi.class);
    }

    public static MoneyMinerAPI moneyMiner() {
        return api(Service.Type.money_miner, null, MoneyMinerAPI.class);
    }

    public static MediaLocatorApi mediaLocator(long contractorId) {
        Service service = getRegistryService(Service.Type.media_locator, contractorId);
        // The contractor id is used twice here: to pick that contractor's locator and to route its
        // calls through that contractor's sign-in.
        return service == null ? null : api(service.getLocation(), contractorId, MediaLocatorApi.class);
    }

    /**
     * Throws when the registry lists no promo code service.
     */
    public static PromoCodeUrlFactory promoCodeUrlFactory() {
        Service service = getRegistryService(Service.Type.promocode, null);
        if (service == null) {
            // Unlike the other getters, which return null, this one throws.
            throw new IllegalStateException("no promocode service");
        }
        return new PromoCodeUrlFactory(service.getLocation());
    }

    public static synchronized WhereAmI getWhereAmI() throws Exception {
        if (whereAmI == null) {
            // Blocks until the registry answers. A failure propagates and leaves whereAmI null, so
            // the next call tries again.
            whereAmI = registry().whereAmI().blockingGet();
            // The contractor in the reply seeds the contractor cache, which saves a later registry
            // request.
            if (whereAmI.contractor != null) {
                contractors.put(whereAmI.contractor.contractorId, whereAmI.contractor);
            }
        }
        return whereAmI;
    }

    public static synchronized void clearWhereAmI() {
        whereAmI = null;
    }

    public static synchronized List<Service> getRegistryServices(Service.Type type) {
        if (services == null) {
            // Fetched once per registry location. A failure throws out of here with services still
            // null, so the next call tries again.
            services = registry().services().blockingGet().services;
            registerAuthServices();
        }
        // Each call returns a fresh list, so callers may change it without touching the cache.
        List<Service> result = new ArrayList<>();
        for (Service service : services) {
            if (service.serviceType == type) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * Hands the sign-in services on to Auth; the one run by no contractor is the default one.
     */
    private static void registerAuthServices() {
        for (Service service : services) {
            // Sign-in services without a location are not registered.
            if (service.serviceType == Service.Type.auth && service.getLocation() != null) {
                Auth.INSTANCE.register(service.getContractorId(), service.getLocation(), service.getContractorId() == 0);
            }
        }
    }

    /**
     * The service of the type run by the contractor; a null contractor id asks for the one run by
     * no contractor.
     */
    public static Service getRegistryService(Service.Type type, Long contractorId) {
        // A null id and 0 ask for the same services. The first match with a location wins, so list
        // order decides between duplicates.
        long id = contractorId != null ? contractorId : 0;
        for (Service service : getRegistryServices(type)) {
            if (service.getContractorId() == id && service.getLocation() != null) {
                return service;
            }
        }
        return null;
    }

    /**
     * The location of the service of the type run by no contractor; null while the registry cannot
     * be read or lists none.
     */
    public static String location(Service.Type type) {
        // Registry failures come out of blockingGet as runtime exceptions, and this catch turns
        // them into null.
        try {
            Service service = getRegistryService(type, null);
            return service != null ? service.getLocation() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static List<Contractor> contractorsByService(Service.Type type) {
        List<Contractor> result = new ArrayList<>();
        for (Service service : getRegistryServices(type)) {
            // Services with no contractor (id 0 or below) are skipped, as are contractors the
            // registry cannot return. Equal contractors appear once, in service order.
            Contractor contractor = service.getContractorId() > 0 ? getContractor(service.getContractorId()) : null;
            if (contractor != null && !result.contains(contractor)) {
                result.add(contractor);
            }
        }
        return result;
    }

    /**
     * Null when the registry does not know the contractor or cannot be reached.
     */
    public static synchronized Contractor getContractor(long contractorId) {
        Contractor contractor = contractors.get(contractorId);
        if (contractor == null) {
            try {
                // The id is sent as a string, and only the first contractor in the reply is kept.
                List<Contractor> reply = registry().contractors(String.valueOf(contractorId)).blockingGet().contractors;
                if (reply != null && !reply.isEmpty()) {
                    contractor = reply.get(0);
                    contractors.put(contractorId, contractor);
                }
            } catch (RuntimeException e) {
                // A failed request returns null and caches nothing, so the next call asks the
                // registry again.
                e.printStackTrace();
            }
        }
        return contractor;
    }

    private static <T> T api(Service.Type type, Long contractorId, Class<T> apiClass) {
        Service service = getRegistryService(type, contractorId);
        return service == null ? null : api(service.getLocation(), null, apiClass);
    }

    /**
     * A null contractor id calls with the plain client; otherwise each call goes through the
     * contractor's call factory as it is when the call is made.
     */
    private static synchronized <T> T api(String location, Long contractorId, Class<T> apiClass) {
        Retrofit retrofit = retrofits.get(location);
        if (retrofit == null) {
            // The converter turns unreadable JSON into BaseAPI.ParseException, and the call
            // adapter lets API methods return RxJava 2 types, whose blockingGet the lookups above
            // use.
            retrofit = new Retrofit.Builder()
                    .baseUrl(location)
                    .callFactory(contractorId == null ? httpClient : request -> callFactory(contractorId).newCall(request))
                    .addConverterFactory(new ParsingConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(location, retrofit);
        }
        // create() builds a new proxy on each call; only the Retrofit instance is cached.
        return retrofit.create(apiClass);
    }

    /**
     * Gson's converters, with a reply that cannot be read reported as BaseAPI.ParseException.
     */
    private static final class ParsingConverterFactory extends Converter.Factory {
        private final GsonConverterFactory gsonFactory = GsonConverterFactory.create(gson);

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Converter<ResponseBody, ?> converter = gsonFactory.responseBodyConverter(type, annotations, retrofit);
            // Only JsonParseException is wrapped, and every other exception passes through
            // unchanged.
            return body -> {
                try {
                    return converter.convert(body);
                } catch (JsonParseException e) {
                    throw new BaseAPI.ParseException(e);
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Request bodies are written by Gson unchanged.
            return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }
}
