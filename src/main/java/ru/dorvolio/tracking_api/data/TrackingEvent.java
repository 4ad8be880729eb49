/*
 * Holds one tracking event: a map of request parameters starting with "t" set to the event type,
 * and its creation time in milliseconds. Only fields marked with Expose go into the JSON, so id
 * and onFly stay in memory and storage keeps the id as its key.
 */
package ru.dorvolio.tracking_api.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
class TrackingEvent{
    /**
     * Zero until the storage assigns one; also set from the preference key when events are
     * reloaded.
     */
    public long id;

    //помечаю,что событие сейчас в процессе отправления
    public boolean onFly;
    
    @Expose
    @SerializedName("params")
    final Map<String, String> params;

    @Expose
    @SerializedName("time_created")
    final long timeCreated;

    TrackingEvent(String type) {
        this.params = new HashMap<>();
        addParameter("t", type);
        this.timeCreated = System.currentTimeMillis();
    }

    /**
     * A null name is rejected, a null value is accepted, and a repeated name replaces the earlier
     * value.
     */
    void addParameter(String name, String value){
        if (name == null)
            throw new IllegalArgumentException("Event parameter name cannot be null");

        params.put(name, value);
    }

    /**
     * A new Gson is built on each call, limited to params and time_created.
     */
    String toJson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

}
