/*
 * Gson serializer that turns an Attributes value into one flat JSON object: its class names go
 * under "class_name", and the top-level members of every attributed object are merged in beside
 * them.
 */
package ru.cn.api.userdata.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import ru.cn.api.userdata.replies.Attributes;

public class AttributesSerializer implements JsonSerializer<Attributes> {

    private void append(JsonObject base, JsonObject appended) {
        // Each member is copied across with add, which replaces a key that is already present, so
        // later objects override earlier ones and can override "class_name".
        for (Map.Entry<String, JsonElement> entry : appended.entrySet()) {
            base.add(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public JsonElement serialize(Attributes src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("class_name", context.serialize(src.classNames));

        for (Object object : src.attributedObjects) {
            // getAsJsonObject throws if an attributed object does not serialize to a JSON object.
            append(jsonObject, context.serialize(object).getAsJsonObject());
        }

        return jsonObject;
    }
}
