/*
 * Describes one feed block with optional fields from the network layer, and picks its display
 * position and title. Position comes from extra_params before order_number, and the title comes
 * from extra_params before the block's own name.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

import kotlin.math.max

data class RtFeedSource(
    val id: Int? = null,
    val content_type: RtFeedContentType? = null,
    val object_id: String? = null,

    var order_number: Int? = null,
    var url: String? = null,

    var extra_params: RtFeedExtraParams? = null,

    var inline_widget: Boolean? = null,
    // название блока
    val name: String? = null,

    var relatedProduct: Int? = null
) : Serializable {

    /**
     * Gives the id as text, or an empty string when id is null, so two sources without an id get
     * the same value.
     */
    fun unuqueId(): String {
        return id?.toString().orEmpty()
    }

    // позиция из extra_params, иначе order_number; отрицательные значения приводятся к нулю
    fun calcPosition(): Int? {
        // Example: position -3 gives 0; position null with order_number 5 gives 5; both null gives
        // null.
        return (extra_params?.position ?:  order_number)?.let {
            max(it, 0)
        }
    }

    fun getTitle() : String? {
        // Checks extra_params.name first, then getFormattedTitle() only when that name is null,
        // and falls back to name when both are null.
        return extra_params?.name ?: extra_params?.getFormattedTitle() ?: name
    }
}
