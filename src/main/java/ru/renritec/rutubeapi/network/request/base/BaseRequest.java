/*
 * Subclasses give the URL for an endpoint and parse the reply body. They may also override the
 * method, body, headers, auth mode and query parameters. Left alone, these make a GET with no
 * body, no token and no extra headers. Each instance gets its id once, at construction, and
 * carries per-run state that callers may read and change: the try count, a timeout override, the
 * retry type and whether headers are collected. The query string is built from the map that
 * subclasses fill in getParamsToMap. The reply class is found by walking up the class chain to the
 * first generic superclass whose first argument is a concrete class.
 */
package ru.renritec.rutubeapi.network.request.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import okhttp3.RequestBody;
import ru.renritec.rutubeapi.network.common.METHOD;
import ru.renritec.rutubeapi.network.endpoint.Endpoint;
import ru.renritec.rutubeapi.network.executor.RetryType;

/**
 * A request RtNetworkExecutor runs: its URL, method, body, auth mode and how its reply of type T is
 * parsed. T is read from the subclass's generic superclass.
 */
public abstract class BaseRequest<T extends BaseResponse> {

    /**
     * Set once from createUniqueId when the request is built; being final, it never changes
     * afterwards.
     */
    private final long uniqueId = BaseRequestKt.createUniqueId();
    /**
     * Null when the request is built with the no-argument constructor.
     */
    private final String groupId;
    /**
     * Starts at zero; only setTryCount changes it.
     */
    private int tryCount = 0;
    /**
     * Null means the timeout is not overridden.
     */
    private Integer overrideTimeoutMillis = null;
    /**
     * Not401 until setRetryType changes it.
     */
    private RetryType retryType = RetryType.Not401;
    private boolean collectHeaders = false;

    public BaseRequest() {
        this(null);
    }

    public BaseRequest(String groupId) {
        this.groupId = groupId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public Integer getOverrideTimeoutMillis() {
        return overrideTimeoutMillis;
    }

    public void setOverrideTimeoutMillis(Integer overrideTimeoutMillis) {
        this.overrideTimeoutMillis = overrideTimeoutMillis;
    }

    public RetryType getRetryType() {
        return retryType;
    }

    public void setRetryType(RetryType retryType) {
        this.retryType = retryType;
    }

    /** Response headers are kept in BaseResponse.headers only when this is set. */
    public boolean getCollectHeaders() {
        return collectHeaders;
    }

    public void setCollectHeaders(boolean collectHeaders) {
        this.collectHeaders = collectHeaders;
    }

    /** Whether a request that got no answer waits for the network and is run again then. */
    public boolean getTryLaterAllowed() {
        // Off for every request unless a subclass overrides this.
        return false;
    }

    public abstract String getUrl(Endpoint endpoint);

    public RequestBody getBody() {
        // No body by default, which fits the default GET.
        return null;
    }

    public METHOD requestMethod() {
        return METHOD.GET;
    }

    public RtRequestAuthMode getAuthorizationMode() {
        // By default the request carries no user token at all.
        return RtRequestAuthMode.FORBIDDEN;
    }

    public List<Pair<String, String>> getRequiredHeaders() {
        // A new list on each call, so a caller that adds to it affects no other call.
        return new ArrayList<>();
    }

    /** The reply parsed from the body; may be null, then an empty reply of T stands for it. */
    public abstract T parseResponse(String body) throws Exception;

    public boolean needLogResponseBody() {
        return true;
    }

    /** How long RtDebugNetworkExecutor waits before it answers with a mock. */
    public long debugDelayMillis() {
        // Zero, so the mock answers at once unless a subclass sets a delay.
        return 0;
    }

    /** The query parameters to send; subclasses put theirs in the map. */
    protected void getParamsToMap(HashMap<String, String> map) {
    }

    /**
     * The parameters as "name=value" joined by "&", written as given: OkHttp encodes what a URL
     * can't hold when it parses it, and callers encode what it would keep (a "+" as "%2B").
     */
    public String getRequestParamsString() {
        // A new map on each call, so the parameters are gathered afresh and nothing carries over
        // between calls.
        HashMap<String, String> map = new HashMap<>();
        getParamsToMap(map);
        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so with a=1 and b=2 the result may be a=1&b=2 or b=2&a=1;
        // an empty map gives an empty string.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before every pair except the first.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as the text null, because StringBuilder appends a null that
            // way.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public Class<T> getResponseClass() {
        // Starts at the runtime class and climbs, so T is still found when a deeper subclass
        // inherits it from the level that fixed it.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            // A superclass that is not generic is skipped, and the search moves one level up.
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type variable is not a Class, so the search goes on. For example, with Foo
                // extends Mid<X> and Mid<R> extends BaseRequest<R>, X is found at Foo.
                if (argument instanceof Class) {
                    return (Class<T>) argument;
                }
            }
        }
        // Reached when no level fixes a concrete class, as with a raw subclass.
        throw new IllegalStateException("No response class for " + getClass().getName());
    }
}
