/*
 * Gson model of one ad place: its id, the ad networks it lists and its request delay, read from
 * the named JSON keys.
 */
package ru.dorvolio.moneyminer_api.data.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdPlace {
    @SerializedName("place_id") public String placeId;
    @SerializedName("networks") public List<AdSystem> networks;
    /** Seconds between two ads of the place. */
    @SerializedName("request_delay") public int requestDelay;
}
