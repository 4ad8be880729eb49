/*
 * Stores each Item as Gson JSON under the key alarm:<id> in the preferences it is given, read back
 * by id or all at once by scanning the keys.
 */
package ru.dorvolio.reminder.internal.service.reminder.storage

import android.content.SharedPreferences
import com.google.gson.Gson
import com.soywiz.klock.DateTime
import ru.dorvolio.reminder.Reminder

/** Scheduled alarms, one preference per alarm id, so they outlive the process and a reboot. */
class AlarmStorage(private val preferences: SharedPreferences, private val gson: Gson) {

    /**
     * reminder has the concrete Telecast type because Gson rebuilds fields from their declared
     * types and could not choose a subclass of the sealed Reminder.
     */
    data class Item(val id: String, val dateTime: DateTime, val reminder: Reminder.Telecast)

    /**
     * Keys without the prefix are skipped; each matching key's id is read back through getItem.
     */
    fun getItems(): List<Item> =
        preferences.all.keys.filter { it.startsWith(KEY_PREFIX) }
            .mapNotNull { getItem(it.removePrefix(KEY_PREFIX)) }

    fun getItem(id: String): Item? =
        preferences.getString(KEY_PREFIX + id, null)?.let { gson.fromJson(it, Item::class.java) }

    fun addItem(item: Item) {
        // apply updates memory at once and writes to disk later, so a following getItem already
        // sees the item.
        preferences.edit().putString(KEY_PREFIX + item.id, gson.toJson(item)).apply()
    }

    fun removeItem(id: String) {
        preferences.edit().remove(KEY_PREFIX + id).apply()
    }

    private companion object {
        const val KEY_PREFIX = "alarm:"
    }
}
