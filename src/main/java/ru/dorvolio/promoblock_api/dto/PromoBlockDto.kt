/*
 * The reply body of select: a list of creatives under "items".
 */
package ru.dorvolio.promoblock_api.dto

import com.google.gson.annotations.SerializedName

class PromoBlockDto(@SerializedName("items") val items: List<CreativeDto>)
