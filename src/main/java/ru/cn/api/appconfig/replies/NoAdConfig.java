/*
 * Gson target for the no_ad part of the app config reply. A missing key leaves enabled false and
 * the Russian and English captions null.
 */
package ru.cn.api.appconfig.replies;

import com.google.gson.annotations.SerializedName;

/**
 * The "no ads" purchase button shown over ads: whether it is offered and its captions.
 */
public class NoAdConfig {
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("button_caption_ru")
    public String button_caption_ru;

    @SerializedName("button_caption_en")
    public String button_caption_en;
}
