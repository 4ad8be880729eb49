/*
 * Gson-bound description of a contractor image: a URL, a pixel width and height that stay 0 when
 * the reply omits them, and a profile kind that carries a numeric code; only the URL and profile
 * have getters.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

public class ContractorImage {
    @SerializedName("URL")
    private String url;
    @SerializedName("width")
    private int width = 0;
    @SerializedName("height")
    private int height = 0;
    @SerializedName("profile")
    private ProfileType profileType;

    public ProfileType getProfileType() {
        return profileType;
    }

    public String getUrl() {
        return url;
    }

    public enum ProfileType {
        SQUARE_SOLID(1),
        LAUNCHER(2),
        LAUNCHER_KIDS(3);

        private int value;

        ProfileType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }
}
