/*
 * Turns the intents that start the mobile app into MobileAppArgs, and builds the reminder intents
 * it later reads back. extractIntentArgs tries a deep link first, then push, reminder, channel and
 * ad-disabling extras, and stops at the first one found. Each extension getter reads one group of
 * extras and returns null when that group is absent or incomplete. The reminder builders write the
 * same extra keys the reminder getter reads, so those keys must stay in step.
 */
package ru.cn.tv.mobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import ru.cn.tv.StartActivity
import ru.cn.tv.mobile.MobileAppArgs.Channel
import ru.cn.tv.mobile.MobileAppArgs.DisableAd
import ru.cn.tv.mobile.MobileAppArgs.Push
import ru.cn.tv.mobile.MobileAppArgs.Reminder

object MobileAppIntents {
    /**
     * Push fields arrive as strings; non-numeric values are treated as missing (null) rather
     * than throwing.
     */
    internal val Intent.push: MobileAppArgs.Push?
        get() {
            // A push needs a numeric pdid; when the type is absent, WithoutParams is returned even
            // if catalogItem, collection or url are set.
            val id = extras?.getString("pdid")?.toLongOrNull()
            val type = extras?.getString("type")?.toIntOrNull()
            val catalogItem = extras?.getString("catalogItem")?.toLongOrNull()
            val collection = extras?.getString("collection")?.toLongOrNull()
            val url = extras?.getString("url")

            if (id == null) return null

            if (type == null) return Push.WithoutParams(id)

            // For example, type "2" with catalogItem "15" gives Push.Telecast(id, 15), and so do 7
            // and 8. Type 1 builds Channel, 3 needs no param, 5 needs collection and 6 needs url.
            // A missing required param or any other type is logged and yields null.
            return when (type) {
                1 -> {
                    if (catalogItem != null)
                        Push.Channel(id, catalogItem)
                    else {
                        Log.e(
                            "MobileAppIntents",
                            "Push not handled: missed catalogItem param for type $type"
                        )
                        null
                    }
                }
                2, 7, 8 -> {
                    if (catalogItem != null)
                        Push.Telecast(id, catalogItem)
                    else {
                        Log.e(
                            "MobileAppIntents",
                            "Push not handled: missed catalogItem param for type $type"
                        )
                        null
                    }
                }
                3 -> Push.AppUpdate(id)
                5 -> {
                    if (collection != null)
                        Push.Collection(id, collection)
                    else {
                        Log.e(
                            "MobileAppIntents",
                            "Push not handled: missed collection param for type $type"
                        )
                        null
                    }
                }
                6 -> {
                    if (url != null)
                        Push.Url(id, url)
                    else {
                        Log.e(
                            "MobileAppIntents",
                            "Push not handled: missed url param for type $type"
                        )
                        null
                    }
                }
                else -> {
                    Log.e("MobileAppIntents", "Push not handled: unknown type $type")
                    null
                }
            }
        }

    internal val Intent.reminder: MobileAppArgs.Reminder?
        get() {
            val channelId = extras?.getLongOrNull("reminder.channelId")
            val telecastId = extras?.getLongOrNull("reminder.telecastId")
            // When both ids are present, the channel reminder wins.
            return when {
                channelId != null -> MobileAppArgs.Reminder.Channel(channelId)
                telecastId != null -> MobileAppArgs.Reminder.Telecast(telecastId)
                else -> null
            }
        }

    internal val Intent.channel: MobileAppArgs.Channel?
        get() {
            val cnId = extras?.getLongOrNull("cnId")
            return cnId?.let(MobileAppArgs::Channel)
        }

    internal val Intent.disableAd: MobileAppArgs.DisableAd?
        get() {
            // Only the presence of the key counts, so a disableAd extra set to false still yields
            // DisableAd.
            return if (extras?.containsKey("disableAd") == true) MobileAppArgs.DisableAd
            else null
        }

    private fun Bundle.getLongOrNull(key: String): Long? {
        // getLong returns 0 for a missing key, so containsKey is what tells an absent id from a
        // real 0.
        return if (containsKey(key)) getLong(key) else null
    }

    fun putWelcomeDisableAdFlag(intent: Intent) {
        intent.putExtra("disableAd", true)
    }

    /**
     * The Long extra written here is what Intent.reminder reads back through getLongOrNull when
     * StartActivity is opened.
     */
    fun reminderChannel(context: Context, channelId: Long) =
        android.content.Intent(context, StartActivity::class.java)
            .apply { putExtra("reminder.channelId", channelId) }

    fun reminderTelecast(context: Context, telecastId: Long) =
        android.content.Intent(context, StartActivity::class.java)
            .apply { putExtra("reminder.telecastId", telecastId) }

    fun extractIntentAndAsyncArgs(intent: Intent?, callback: (MobileAppArgs) -> Unit) {
        // DeepLinks.requestDeferred is given the same callback only when no args come from the
        // intent, including when the intent is null.
        this.extractIntentArgs(intent)?.let(callback::invoke) ?: DeepLinks.requestDeferred(callback)
    }

    fun extractIntentArgs(intent: Intent?): MobileAppArgs? {
        if (intent == null) return null;
        val deeplink = DeepLinks.parseFromIntent(intent)
        // Each getter is wrapped in lazy, so it runs only if every earlier source was null. It is
        // also computed just once, though the when reads it twice.
        val pushPlay: Lazy<Push?> = lazy { intent.push }
        val reminderArgs: Lazy<Reminder?> = lazy { intent.reminder }
        val channel: Lazy<Channel?> = lazy { intent.channel }
        val disableAd: Lazy<DisableAd?> = lazy { intent.disableAd }

        return when {
            deeplink != null -> deeplink
            pushPlay.value != null -> pushPlay.value
            reminderArgs.value != null -> reminderArgs.value
            channel.value != null -> channel.value
            disableAd.value != null -> disableAd.value
            else -> null
        }
    }
}
