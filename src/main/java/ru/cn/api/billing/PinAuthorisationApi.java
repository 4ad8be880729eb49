/*
 * Makes one blocking GET to the pincode/status path under the given office URL with the shared
 * HTTP client, and maps the JSON body to a PinAuthorisationStatus.
 */
package ru.cn.api.billing;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import ru.cn.api.BaseAPI;
import ru.cn.api.ServiceLocator;

/**
 * Asks a contractor's private office for the parental pin authorisation status.
 */
public class PinAuthorisationApi {

    /**
     * Throws when the office cannot be reached or gives no known status.
     */
    public PinAuthorisationStatus getStatus(String privateOfficeUrl) throws IOException {
        // The path is appended to the URL as is, so the URL must end with a slash. execute()
        // blocks the calling thread until the reply arrives.
        Request request = new Request.Builder().url(privateOfficeUrl + "pincode/status").build();
        try (Response response = ServiceLocator.httpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("pin status: HTTP " + response.code());
            }
            PinAuthorisationStatus status = new Gson().fromJson(response.body().string(), PinAuthorisationStatus.class);
            // An empty body gives a null object, and Gson sets status to null for a string that
            // names no enum constant, so both cases end here as a parse error.
            if (status == null || status.status == null) {
                throw new BaseAPI.ParseException("pin status: no known status");
            }
            return status;
        }
    }
}
