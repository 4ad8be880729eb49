/*
 * Turns catalogue rubrics into channel group items for display.
 */
package ru.cn.tv.mobile.channels.rubrics

import android.content.Context

import ru.cn.api.catalogue.replies.Rubric
import ru.onlain.tv.mobile.moe.R

class ChannelGroupsMapper(private val context: Context) {
    fun map(rubric: Rubric): ChannelGroupItem {
        // Rubric id 0 gets its title from a string resource; every other id keeps the rubric's own
        // title.
        return if (rubric.id == 0L) {
            ChannelGroupItem(
                rubric.id,
                context.getString(R.string.string_7f0f008c)
            )
        } else {
            ChannelGroupItem(rubric.id, rubric.title)
        }
    }
}
