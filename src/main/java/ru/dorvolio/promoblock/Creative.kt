/*
 * A promo creative: its main image, extra images, optional content, texts and publication end.
 */
package ru.dorvolio.promoblock

import com.soywiz.klock.DateTime

data class Creative(
    val id: Long,
    val image: CreativeImage,
    val bonusImages: List<CreativeImage>,
    val content: CreativeContent?,
    val title: String?,
    val subtitle: String?,
    val publicationEndTime: DateTime?
)
