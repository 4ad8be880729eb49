/*
 * Maps the server's profile strings to constants; any other string has no constant.
 */
package ru.dorvolio.promoblock_api.dto

import com.google.gson.annotations.SerializedName

enum class CreativeProfileDto {
    @SerializedName("mobile_promo_block")
    MOBILE_PROMO_BLOCK,

    @SerializedName("smart_tv_promo_block")
    SMART_TV_PROMO_BLOCK
}
