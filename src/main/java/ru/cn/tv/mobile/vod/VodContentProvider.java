/*
 * Maps the numeric provider codes stored with movie locations to the providers the app knows, each
 * with a display name.
 */
package ru.cn.tv.mobile.vod;

/** Who serves a video: the "type" column of a movie location. */
public enum VodContentProvider {
    RENRITEC(1, "Renritec"),
    IVI(2, "ivi");

    private final int value;
    private final String providerName;

    VodContentProvider(int value, String providerName) {
        this.value = value;
        this.providerName = providerName;
    }

    public int getValue() {
        return value;
    }

    public String getProviderName() {
        return providerName;
    }

    /** Null for a provider this app cannot play. */
    public static VodContentProvider fromValue(int value) {
        // Linear scan over values(); e.g. fromValue(2) gives IVI and fromValue(3) gives null, so
        // callers must handle null.
        for (VodContentProvider provider : values()) {
            if (provider.value == value) {
                return provider;
            }
        }
        return null;
    }
}
