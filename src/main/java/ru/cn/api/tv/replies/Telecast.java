/*
 * Gson model of a telecast that can also round-trip itself to JSON through a private Gson with
 * ImageProfileSerializer registered, so image profiles are written and read the same way.
 */
package ru.cn.api.tv.replies;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.cn.api.tv.retrofit.ImageProfileSerializer;

public class Telecast {
    /**
     * Shared by toJson and fromJson; a plain Gson would handle TelecastImage.Profile by constant
     * name instead of through the serializer.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(TelecastImage.Profile.class, new ImageProfileSerializer())
            .create();

    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("date")
    public DateTime date;

    @SerializedName("duration")
    public int duration;

    @SerializedName("viewsCount")
    public int viewsCount;

    @SerializedName("channel")
    public Channel channel;

    @SerializedName("images")
    public List<TelecastImage> images;

    @SerializedName("highlight")
    public boolean highlight;

    @SerializedName("adTags")
    public List<Long> adTags;

    @SerializedName("URL")
    public String URL;

    public static class Channel {
        @SerializedName("channelId")
        public long channelId;
    }

    /**
     * Returns the first image with the given profile, or null when images is null or none match.
     */
    public TelecastImage getImage(TelecastImage.Profile profile) {
        if (images == null) {
            return null;
        }
        for (TelecastImage image : images) {
            if (image.profile == profile) {
                return image;
            }
        }
        return null;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Parses with the same Gson as toJson, so fromJson(t.toJson()) rebuilds the fields, image
     * profiles included.
     */
    public static Telecast fromJson(String json) {
        return gson.fromJson(json, Telecast.class);
    }
}
