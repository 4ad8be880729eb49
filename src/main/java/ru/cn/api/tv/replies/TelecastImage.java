/*
 * Gson model of a telecast image: its URL, read into location, and a profile whose int code is
 * kept in each constant.
 */
package ru.cn.api.tv.replies;

import com.google.gson.annotations.SerializedName;

public class TelecastImage {
    @SerializedName("URL")
    public String location;

    @SerializedName("profile")
    public Profile profile;

    /**
     * Profile codes as the server sends them; ImageProfileSerializer maps them.
     */
    public enum Profile {
        MAIN(1),
        IMAGE(2);

        private final int value;

        Profile(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
