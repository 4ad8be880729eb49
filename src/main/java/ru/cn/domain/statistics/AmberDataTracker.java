/*
 * Sends the login pixel only when the account differs from the last one reported. That account is
 * kept in a field and in private SharedPreferences, so a repeat login with the same account sends
 * nothing, even after a restart.
 */
package ru.cn.domain.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.dorvolio.httpclient.HttpClient;

class AmberDataTracker {

    private final SharedPreferences prefs;
    private final String appId;
    private String account;

    AmberDataTracker(Context context, String appId) {
        prefs = context.getSharedPreferences("amber_data_prefs", Context.MODE_PRIVATE);
        account = prefs.getString("amber_data_account_1", null);
        this.appId = appId;
    }

    /**
     * The first account, or a changed one, builds the pixel URL and sends it asynchronously. The
     * same parameters go to DorvolioTracker, and then the account is stored. It is stored without
     * waiting for the request's outcome.
     */
    void trackLogin(String account, String androidId, String gadId, String ipAddress, String deviceInfo) {
        if (this.account != null && this.account.equals(account)) {
            return;
        }

        Map<String, String> params = AmberDataPixel.convertParams(appId, account, androidId, gadId, ipAddress, deviceInfo);
        String trackingUrl = AmberDataPixel.trackingUrl(params);

        HttpClient.sendRequestAsync(trackingUrl, deviceInfo);
        DorvolioTracker.tracking("AmberData_Login", params);

        this.account = account;
        // apply writes in the background without blocking the caller.
        prefs.edit()
                .putString("amber_data_account_1", account)
                .apply();
    }
}
