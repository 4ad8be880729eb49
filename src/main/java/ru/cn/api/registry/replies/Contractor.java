/*
 * Gson model of a contractor, with lookup helpers over its image and partner tag lists, both of
 * which may be null after parsing.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Contractor {
    @SerializedName("contractorId")
    public long contractorId;

    @SerializedName("name")
    public String name;

    @SerializedName("brandName")
    public String brandName;

    @SerializedName("privateOfficeURL")
    public String privateOfficeURL;

    /**
     * Starts as an empty list, so a reply without this key still leaves a collection to iterate.
     */
    @SerializedName("supportedOfficeIdioms")
    public Collection<SupportedOfficeIdioms> supportedOfficeIdioms = new ArrayList<>();

    @SerializedName("images")
    public List<ContractorImage> images;

    @SerializedName("partnerTags")
    public List<String> partnerTags;

    /**
     * Returns the first image whose profile type equals the requested one, or null when there are
     * no images or none match.
     */
    public ContractorImage getImage(ContractorImage.ProfileType profile) {
        if (images == null) {
            return null;
        }
        for (ContractorImage image : images) {
            if (image.getProfileType() == profile) {
                return image;
            }
        }
        return null;
    }

    /**
     * False both when the tag list is missing and when the tag is absent from it.
     */
    public boolean hasPartnerTag(String tag) {
        return partnerTags != null && partnerTags.contains(tag);
    }

    public enum SupportedOfficeIdioms {
        TV,
        MOBILE
    }
}
