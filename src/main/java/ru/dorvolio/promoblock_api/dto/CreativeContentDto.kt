/*
 * Gson shapes for promo content: each subclass mirrors a JSON object through the names in
 * @SerializedName, and its no-argument constructor leaves the fields to be filled reflectively.
 * NotSupported is a field-less singleton. Setters are private, so outside code can only read the
 * fields. Channel, Movie, Series and TvShow keep their titles private, so those titles cannot be
 * read from outside.
 */
package ru.dorvolio.promoblock_api.dto

import com.google.gson.annotations.SerializedName

import java.util.Date

sealed class CreativeContentDto {
    object NotSupported : CreativeContentDto()

    class Channel protected constructor() : CreativeContentDto() {
        @SerializedName("id")
        var id: Long = 0L
            private set

        @SerializedName("title")
        private var title: String? = null
    }

    class Telecast protected constructor() : CreativeContentDto() {
        @SerializedName("id")
        var id: Long = 0L
            private set

        @SerializedName("channelId")
        var channelId: Long = 0L
            private set

        @SerializedName("title")
        var title: String? = null
            private set

        /**
         * Absent JSON values leave these times and the title null and the ids at 0, so readers
         * must handle both.
         */
        @SerializedName("startTime")
        var startTime: Date? = null
            private set

        @SerializedName("endTime")
        var endTime: Date? = null
            private set
    }

    class Movie protected constructor() : CreativeContentDto() {
        @SerializedName("id")
        var id: Long = 0L
            private set

        @SerializedName("title")
        private var title: String? = null
    }

    class Series protected constructor() : CreativeContentDto() {
        @SerializedName("id")
        var id: Long = 0L
            private set

        @SerializedName("title")
        private var title: String? = null
    }

    class TvShow protected constructor() : CreativeContentDto() {
        @SerializedName("id")
        var id: Long = 0L
            private set

        @SerializedName("title")
        private var title: String? = null
    }

}
