/*
 * Gson model of the places reply: the list under the "places" key.
 */
package ru.dorvolio.moneyminer_api.data.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdPlacesReply {
    @SerializedName("places") public List<AdPlace> places;
}
