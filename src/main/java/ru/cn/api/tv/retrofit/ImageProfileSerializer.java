/*
 * Gson adapter that writes a telecast image profile as its numeric code and reads it back by
 * scanning the profile constants for the matching code.
 */
package ru.cn.api.tv.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.cn.api.tv.replies.TelecastImage;

public class ImageProfileSerializer implements JsonSerializer<TelecastImage.Profile>, JsonDeserializer<TelecastImage.Profile> {

    public TelecastImage.Profile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        TelecastImage.Profile[] values = TelecastImage.Profile.values();
        int jsonValue = json.getAsInt();
        for (TelecastImage.Profile profile : values) {
            if (profile.getValue() == jsonValue) {
                return profile;
            }
        }
        // An unknown code yields null rather than an error, so the profile field is left unset.
        return null;
    }

    public JsonElement serialize(TelecastImage.Profile profile, Type ignored, JsonSerializationContext context) {
        // Inverse of deserialize: the code written here is the one looked up there.
        return new JsonPrimitive(profile.getValue());
    }
}
