/*
 * Fills macros in VAST URLs: replaceMacros puts one fresh random integer in every [CACHEBUSTING],
 * the user id in [USER_ID] when one is given, and the device id in [INSTALL_ID]; resolveErrorUri
 * puts the code in [ERRORCODE].
 */
package ru.dorvolio.ads_core;

import java.util.Random;

public class VASTUtils {

    public static String replaceMacros(String uri, String userId, String deviceId) {
        Random rnd = new Random();
        String cashBuster = String.valueOf(rnd.nextInt());

        String replacedUri = uri.replace("[CACHEBUSTING]", cashBuster);

        if (uri.contains("[USER_ID]") && userId != null) {
            replacedUri = replacedUri.replace("[USER_ID]", userId);
        }

        replacedUri = replacedUri.replace("[INSTALL_ID]", deviceId);

        // Non-greedy, so each leftover token goes on its own, including [USER_ID] when userId is
        // null: "a[X]b[Y]" becomes "ab".
        return replacedUri.replaceAll("\\[.*?\\]", "");
    }

    public static String resolveErrorUri(String sourceUri, int code) {
        String errorCode = String.valueOf(code);

        String newUri = sourceUri.replace("[ERRORCODE]", errorCode);
        newUri = newUri.replaceAll("\\[.*?\\]", "");

        return newUri;
    }
}
