/*
 * Gson target for the ivi_embed part of the app config reply. Missing keys leave uri null and
 * externalBrowser false.
 */
package ru.cn.api.appconfig.replies;

import com.google.gson.annotations.SerializedName;

/**
 * The ivi embedded player: the page a video id is appended to, and whether its links leave for
 * the system browser.
 */
public class IviEmbedConfig {
    @SerializedName("uri")
    public String uri;

    @SerializedName("external_browser")
    public boolean externalBrowser;
}
