/*
 * Builds the tracking-pixel URL for a login event. convertParams collects the identifiers in
 * insertion order. trackingUrl percent-encodes each value, joins key and value with ':' and the
 * pairs with '.', and sets the result as the c query parameter of BASE_URL, next to q=s2s.
 */
package ru.cn.domain.statistics;

import android.net.Uri;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

class AmberDataPixel {
    private static final String BASE_URL = "https://dmg.digitaltarget.ru/1/6341/i/i";

    /**
     * The LinkedHashMap keeps insertion order, so the pairs appear in the URL in the order they
     * are put. Device id, advertising id and IPv4 are left out when null. The other keys are
     * always put, and the account goes under two keys.
     */
    static Map<String, String> convertParams(String appId, String account, String deviceId, String advertisingId, String ipv4, String userAgent) {
        Map<String, String> params = new LinkedHashMap<>();

        if (deviceId != null) {
            params.put("dvid", deviceId);
        }

        if (advertisingId != null) {
            params.put("adid", advertisingId);
        }

        if (ipv4 != null) {
            params.put("ipv4", ipv4);
        }

        params.put("sync", "up");
        params.put("ss:634.up634", appId);
        params.put("ss:635.up635", account);
        params.put("ss:636.up636", account);

        params.put("ua", userAgent);

        return params;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Runs of allowed characters are copied as they are. Each run of other characters is converted
     * to UTF-8, and every byte is written as %XX in uppercase hex. Encoding a whole run at once
     * keeps a surrogate pair together as one four-byte sequence. Example: "a b" gives "a%20b", and
     * "é" gives "%C3%A9".
     */
    private static String encodedValue(String value) {
        if (value == null) {
            return null;
        }

        StringBuilder out = null;

        int i = 0;
        int length = value.length();
        while (i < length) {
            int c;
            for (c = i; c < length; ++c) {
                char ch = value.charAt(c);
                if (!isAllowed(ch, null)) {
                    break;
                }
            }

            // No special characters
            if (c == length) {
                // When the first scan reaches the end from index 0, nothing needed encoding and
                // out is still null, so the input itself is returned. With i above 0, an earlier
                // pass has already created out.
                if (i == 0) {
                    return value;
                }

                return out.append(value, i, length).toString();
            }

            if (out == null) {
                out = new StringBuilder();
            }

            if (c > i) {
                out.append(value, i, c);
            }

            for (i = c + 1; i < length; ++i) {
                char ch = value.charAt(i);
                if (isAllowed(ch, null)) {
                    break;
                }
            }

            String unsafe = value.substring(c, i);
            try {
                byte[] buffer = unsafe.getBytes("UTF-8");
                int bufferLength = buffer.length;

                for (int j = 0; j < bufferLength; j++) {
                    out.append('%');
                    // Masking before the shift makes the signed byte a value from 0 to 255.
                    // Example: byte 0xC3 (-61) gives 12, which is 'C', then 3, which is '3'.
                    out.append(HEX_DIGITS[(buffer[j] & 0xF0) >> 4]);
                    out.append(HEX_DIGITS[buffer[j] & 0x0F]);
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is reached only if that
                // guarantee fails.
                throw new AssertionError(e);
            }
        }

        return out != null ? out.toString() : value;
    }

    /**
     * allowedSpecialCharacters would widen the set, but both calls in this class pass null. So
     * only ASCII letters, digits and '.' pass unencoded.
     */
    private static boolean isAllowed(char ch, String allowedSpecialCharacters) {
        boolean alphaNum = ch >= 'A' && ch <= 'Z' ||
                ch >= 'a' && ch <= 'z' ||
                ch >= '0' && ch <= '9';

        return alphaNum || ch == '.' || (allowedSpecialCharacters != null && allowedSpecialCharacters.indexOf(ch) != -1);
    }

    /**
     * Example: {"sync":"up","ua":"A b"} joins to "sync:up.ua:A%20b". appendQueryParameter then
     * encodes this text once more, so ':' and '%' appear escaped in the final URL.
     */
    static String trackingUrl(Map<String, String> params) {
        String query = Stream.of(params)
                .map(entry -> {
                    String value = encodedValue(entry.getValue());
                    String pair = Stream.of(entry.getKey(), value)
                            .collect(Collectors.joining(":"));
                    return pair;
                })
                .collect(Collectors.joining("."));

        Uri trackingUri = Uri
                .parse(BASE_URL)
                .buildUpon()
                .appendQueryParameter("q", "s2s")
                .appendQueryParameter("c", query)
                .build();

        return trackingUri.toString();
    }
}
