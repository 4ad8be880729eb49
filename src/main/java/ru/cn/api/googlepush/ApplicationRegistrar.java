/*
 * Compares the current push token with the one last registered, which is kept in preferences, and
 * when they differ sends it to the user data service on the io scheduler. The stored token is
 * updated only after the service reports success. A failed or rejected call therefore leaves the
 * old value, and the next registerIfNeeded() tries again.
 */
package ru.cn.api.googlepush;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.schedulers.Schedulers;
import ru.cn.api.userdata.UserData;
import ru.cn.domain.Preferences;
import ru.cn.utils.Utils;

/**
 * Tells the user data service this installation's push token, once per token.
 */
public final class ApplicationRegistrar {
    private static final String REGISTERED_TOKEN = "registered_push_token";

    private ApplicationRegistrar() {
    }

    public static void registerIfNeeded(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        String registered = Preferences.getString(context, REGISTERED_TOKEN);
        // A null token means none is available yet, and a token that matches the stored one needs
        // no call.
        if (token == null || token.equals(registered)) {
            return;
        }
        Schedulers.io().scheduleDirect(() -> {
            String deviceId = Utils.getUUID(context);
            String version = Utils.getAppVersionName(context);
            try {
                // With no stored token this installation was never registered, so it is added.
                // Otherwise the existing entry is modified to carry the new token.
                boolean done = registered == null
                        ? UserData.addApplication(deviceId, context.getPackageName(), token, version)
                        : UserData.modifyApplication(deviceId, context.getPackageName(), token, version);
                if (done) {
                    Preferences.setString(context, REGISTERED_TOKEN, token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
