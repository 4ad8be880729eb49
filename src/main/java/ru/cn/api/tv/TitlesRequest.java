/*
 * Body of MediaGuideApi.infosByTitles; the titles list is serialised under the "titles" key.
 */
package ru.cn.api.tv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TitlesRequest {
    @SerializedName("titles")
    public final List<String> titles;

    public TitlesRequest(List<String> titles) {
        this.titles = titles;
    }
}
