/*
 * parseFromIntent accepts only ACTION_VIEW intents that carry data, and reads their first two path
 * segments. Scheme and host are not checked. A channel becomes MobileAppArgs.Channel, and the
 * other kinds become MobileAppArgs.DeepLink kinds.
 */
package ru.cn.tv.mobile

import android.content.Intent
import android.net.Uri

/**
 * Links to the app's pages: `<scheme>://<host>/channel/<cnId>`, `/telecast/<id>`,
 * `/collection/<id>` and `/movie/<id>`, opened with ACTION_VIEW.
 */
object DeepLinks {

    fun parseFromIntent(intent: Intent): MobileAppArgs? {
        if (intent.action != Intent.ACTION_VIEW) return null
        return intent.data?.let(::parse)
    }

    private fun parse(uri: Uri): MobileAppArgs? {
        val segments = uri.pathSegments
        if (segments.size < 2) return null
        // Example: /movie/42 gives Movie(42), /movie/42/x also gives Movie(42) because later
        // segments are ignored, and /movie/abc or /movie gives null.
        val id = segments[1].toLongOrNull() ?: return null
        return when (segments[0]) {
            "channel" -> MobileAppArgs.Channel(id)
            "telecast" -> MobileAppArgs.DeepLink.Telecast(id)
            "collection" -> MobileAppArgs.DeepLink.Collection(id)
            "movie" -> MobileAppArgs.DeepLink.Movie(id)
            else -> null
        }
    }

    /**
     * Links kept for the first start after an install come from an install-referral service;
     * this build has none, so the callback is never called.
     */
    fun requestDeferred(callback: (MobileAppArgs) -> Unit) {
    }
}
