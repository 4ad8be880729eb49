/*
 * Wraps OkHttp for the app's HTTP calls. The static initialize() must run first: it builds the
 * shared client with a cookie jar stored in SharedPreferences, fixed timeouts and a logging
 * interceptor, and it composes the default User-Agent. The static sendRequestAsync methods send
 * GET requests through that shared client. An instance holds one response at a time: sendRequest
 * runs the call on the calling thread and stores the response, and the getters read from it until
 * the next request replaces it. Builder makes instances whose clients are derived from the shared
 * one with their own timeouts, interceptors and authenticator.
 */
package ru.dorvolio.httpclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class HttpClient {
    /**
     * Null until initialize() runs; the no-argument constructor, sendRequestAsync and
     * Builder.build all use it.
     */
    private static OkHttpClient defaultHttpClient;
    private static String defaultUserAgent = "OkHttp3";
    /**
     * Each instance keeps its client for life; the no-argument constructor takes the shared client
     * as it is at construction time.
     */
    private OkHttpClient httpClient;
    /**
     * Headers added here go on every request this instance sends and are never removed.
     */
    private List<Pair<String, String>> requestHeaders = new ArrayList<>();
    private Response response;
    private String content;
    private String userAgent;

    public static void initialize(Context context, String productName, String productVersion, String platform) {

        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1000 * 10, TimeUnit.MILLISECONDS);
        builder.readTimeout(1000 * 20, TimeUnit.MILLISECONDS);
        builder.writeTimeout(1000 * 20, TimeUnit.MILLISECONDS);

        builder.addInterceptor(loggingInterceptor());

        builder.cookieJar(cookieJar);
        defaultHttpClient = builder.build();

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Spaces in the app label, version name and product name become underscores, so each
            // part stays one token; productVersion and platform are appended as given. For
            // example, label "My App", version "1.2 beta", product "Fog Core", productVersion
            // "3.4" and platform "android" give "My_App/1.2_beta Fog_Core 3.4 android".
            defaultUserAgent = new StringBuilder()
                    .append(removeSpaces(context.getString(packageInfo.applicationInfo.labelRes))).append("/")
                    .append(removeSpaces(packageInfo.versionName)).append(" ")
                    .append(removeSpaces(productName)).append(" ")
                    .append(productVersion).append(" ")
                    .append(platform)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            defaultUserAgent = "unknown";
        }
    }

    public static void sendRequestAsync(String url, String userAgent, Callback callback) {
        final String uaToSet;
        // A null agent falls back to the default one.
        if (userAgent == null) {
            uaToSet = defaultUserAgent();
        } else {
            uaToSet = userAgent;
        }
        final Request request;
        // OkHttp rejects a malformed URL with IllegalArgumentException; this is passed to the
        // callback as an IOException with a null Call, on the calling thread, and nothing is
        // enqueued.
        try {
            final RequestBody body = null;
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("User-Agent", uaToSet);
            builder.method(Method.GET.toString(), body);
            request = builder.build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException("Illegal URL " + url, e));
            return;
        }
        defaultHttpClient.newCall(request).enqueue(callback);
    }

    public HttpClient() {
        this(defaultHttpClient);
    }

    private HttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        // The User-Agent is taken once here, so a later initialize() does not change instances
        // that already exist.
        this.userAgent = defaultUserAgent;
    }

    private Request createRequest(String url, Method method, String requestBody) {
        // A null media type sends the body without a Content-Type header. OkHttp refuses a body on
        // GET or HEAD and requires one for POST, so the method and body must match.
        RequestBody body = requestBody != null ? RequestBody.create(null, requestBody) : null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method(method.toString(), body);
        // header() replaces any earlier value, while the custom headers below are added with
        // addHeader, so they add values alongside these rather than replacing them.
        builder.header("User-Agent", userAgent);
        // Only the language code is sent, e.g. "en", with no region.
        builder.header("Accept-Language", Locale.getDefault().getLanguage());
        if (requestHeaders != null) {
            for (Pair<String, String> h : requestHeaders) {
                builder.addHeader(h.getFirst(), h.getSecond());
            }
        }
        return builder.build();
    }

    public static String defaultUserAgent() {
        return defaultUserAgent;
    }

    private static Interceptor loggingInterceptor() {
        // BASIC logs the request line and the response status, size and time, with no headers or
        // bodies, under the "HttpClient" Timber tag.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        HttpLoggingInterceptor.Logger logger = message -> Timber.tag("HttpClient").d(message);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
        interceptor.setLevel(level);
        return interceptor;
    }

    private static String removeSpaces(String str) {
        return str.replace(' ', '_');
    }

    /**
     * A fire-and-forget GET: the response body is closed so its connection is released, and both
     * outcomes are only logged.
     */
    public static void sendRequestAsync(final String url, String userAgent) {
        sendRequestAsync(url, userAgent, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("HttpClient", "Async request failed " + url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
                Log.v("HttpClient", "Async request completed " + url);
            }
        });
    }

    public void addHeader(String name, String value) {
        Pair<String, String> header = new Pair<>(name, value);
        requestHeaders.add(header);
    }

    /**
     * Gives callers this instance's OkHttp client, with its timeouts and interceptors, for calls
     * made outside this class.
     */
    public Call.Factory callFactory() {
        return httpClient;
    }

    /**
     * Closes the body of the last response and does nothing before the first request.
     */
    public void close() {
        if (response == null) {
            return;
        }
        response.body().close();
    }

    /**
     * OkHttp lets a body be read as a string only once, so the text is cached until the next
     * sendRequest clears it.
     */
    public String getContent() throws IOException {
        if (response == null) {
            throw new RuntimeException("Unable to get content — perform request first");
        }
        if (content == null) {
            content = response.body().string();
        }
        return content;
    }

    /**
     * Returns a new stream each time with no caching, so reading it and also calling getContent()
     * on the same response both consume the one body.
     */
    public Reader getContentReader() {
        if (response == null) {
            throw new RuntimeException("Unable to get content — perform request first");
        }
        return response.body().charStream();
    }

    /**
     * Returns null before any request and when the header is absent.
     */
    public String getHeader(String name) {
        if (response == null) {
            return null;
        }
        return response.header(name);
    }

    public int getStatusCode() {
        return response.code();
    }

    public void sendRequest(String url) throws IOException {
        sendRequest(url, Method.GET, null);
    }

    /**
     * A null method means GET.
     */
    public void sendRequest(
            String url,
            Method method,
            String requestBody
    ) throws IOException {
        Method m = method == null ? Method.GET : method;
        // The old response and text are cleared before the call, so if execute() throws, the
        // getters no longer show the earlier response.
        response = null;
        content = null;
        Request request = createRequest(url, m, requestBody);
        response = httpClient.newCall(request).execute();
    }

    /**
     * Replaces the whole User-Agent for later requests and returns this, so calls can be chained.
     */
    public HttpClient setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public enum Method {
        GET, POST, HEAD
    }

    /**
     * Its timeout defaults match the shared client's: 10 s to connect and 20 s for reads and
     * writes.
     */
    public static final class Builder {
        private long connectionTimeoutMillis = 10 * 1000;
        private long socketTimeoutMillis = 20 * 1000;
        private List<Interceptor> interceptors;
        private List<Interceptor> networkInterceptors;
        private Authenticator authenticator;

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptors == null) {
                interceptors = new ArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            if (networkInterceptors == null) {
                networkInterceptors = new ArrayList<>();
            }
            networkInterceptors.add(interceptor);
            return this;
        }

        public HttpClient build() {
            // Calls newBuilder() on the shared client, so the result keeps its cookie jar and
            // logging interceptor; initialize() must have run. The socket timeout sets both the
            // read and the write timeout.
            OkHttpClient client = HttpClient.defaultHttpClient.newBuilder()
                    .connectTimeout(connectionTimeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(socketTimeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(socketTimeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
            if (authenticator != null) {
                client = client.newBuilder().authenticator(authenticator).build();
            }
            // Each interceptor is added after the logging one, in the order added; rebuilding the
            // client for each one gives the same result as one builder.
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    client = client.newBuilder().addInterceptor(interceptor).build();
                }
            }
            if (networkInterceptors != null) {
                for (Interceptor interceptor : networkInterceptors) {
                    client = client.newBuilder().addNetworkInterceptor(interceptor).build();
                }
            }
            return new HttpClient(client);
        }

        public Builder setAuthenticator(Authenticator authenticator) {
            this.authenticator = authenticator;
            return this;
        }

        public Builder setConnectionTimeoutMillis(long connectionTimeoutMillis) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
            return this;
        }

        public Builder setSocketTimeoutMillis(long socketTimeoutMillis) {
            this.socketTimeoutMillis = socketTimeoutMillis;
            return this;
        }
    }
}
