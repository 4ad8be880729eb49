/*
 * The Gson shape of one creative as the promo block server sends it. Every field except id is
 * nullable, and images keep their profile, so a caller can choose an image per device kind.
 */
package ru.dorvolio.promoblock_api.dto

import com.google.gson.annotations.SerializedName
import java.util.Date

class CreativeDto(
    @SerializedName("id") val id: Long,
    @SerializedName("images") val images: List<ImageDto>?,
    @SerializedName("content") val content: CreativeContentDto?,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("publicationEndTime") val publicationEndTime: Date?
) {
    /** An image has no profile when the server sends one this client does not know. */
    class ImageDto(
        @SerializedName("profile") val profile: CreativeProfileDto?,
        @SerializedName("url") val url: String,
        @SerializedName("widthPx") val widthPx: Int,
        @SerializedName("heightPx") val heightPx: Int
    )
}
