/*
 * Binds channel rows for a RecyclerView. setItems swaps the whole list, setChecked moves the
 * activated highlight, and row or star taps go to the two constructor callbacks. Both setters
 * redraw every row through notifyDataSetChanged.
 */
package ru.cn.tv.mobile.channels

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import ru.onlain.tv.mobile.moe.R

/** Channel rows with a favourite star; the checked channel is the one playing. */
class ChannelAdapter(
    private val onClickListener: (ChannelItem) -> Unit,
    private val onFavoriteListener: (Long, Boolean) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.Holder>() {

    private var items: List<ChannelItem> = listOf()
    /**
     * 0 stands for no checked row.
     */
    private var checkedChannelId = 0L

    fun setItems(items: List<ChannelItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setChecked(channelId: Long, checked: Boolean) {
        // Unchecking clears the highlight whichever channel was checked, not only the one passed
        // as channelId.
        checkedChannelId = if (checked) channelId else 0
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_channel_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // The activated state marks the one row whose id equals checkedChannelId.
        holder.itemView.isActivated = item.channelId == checkedChannelId
        holder.favorite.isSelected = item.favorite
        // The listener gets the favourite state as it was bound, before any toggle, so working out
        // the new state is left to the listener.
        holder.favorite.setOnClickListener { onFavoriteListener(item.channelId, item.favorite) }
        holder.itemView.setOnClickListener { onClickListener(item) }
        // A null or empty image shows the placeholder directly; otherwise Picasso shows the same
        // placeholder until the logo has loaded.
        if (item.image.isNullOrEmpty()) {
            holder.image.setImageResource(R.drawable.channel_logo_placeholder)
        } else {
            Picasso.with(holder.itemView.context).load(item.image)
                .placeholder(R.drawable.channel_logo_placeholder).into(holder.image)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.channel_image)
        val title: TextView = view.findViewById(R.id.channel_title)
        val favorite: ImageView = view.findViewById(R.id.channel_favorite)
    }
}
