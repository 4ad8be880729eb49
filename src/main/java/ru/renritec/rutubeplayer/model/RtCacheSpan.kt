/*
 * Holds one cached range as start and end fractions, which PlaybackView multiplies by its width.
 */
package ru.renritec.rutubeplayer.model

data class RtCacheSpan(
        val start: Float,
        val end: Float
)
