/*
 * Describes one ad system as deserialized by Gson, with a list of key-value params looked up by
 * key.
 */
package ru.dorvolio.moneyminer_api.data.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdSystem {
    public interface BannerType {
    }

    public interface AdType {
    }

    @SerializedName("id") public int id;
    @SerializedName("banner_type") public int bannerType;
    @SerializedName("type") public int type;
    @SerializedName("name") public String name;
    @SerializedName("price") public int price;
    @SerializedName("params") public List<AdSystemParam> params;
    @SerializedName("predicate")public AdPredicate predicate;

    /**
     * A linear scan that returns the value of the first param whose key equals the given one, or
     * null when none matches. Params with a null key are skipped.
     */
    public String getParam(String key){
        for(AdSystemParam p : params){
            if(p.getKey() != null && p.getKey().equals(key)){
                return p.getValue();
            }
        }
        return null;
    }

    /**
     * A missing param and one with an empty value both throw, so callers only ever get a non-empty
     * string back.
     */
    public String getParamOrThrow(String key){
        String result = getParam(key);
        if(result==null || result.length()==0){
            throw new IllegalArgumentException("Incorrect value for '" + key + "' param");
        }
        return result;
    }
}
