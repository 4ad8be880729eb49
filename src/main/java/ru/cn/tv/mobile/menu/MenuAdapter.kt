/*
 * Renders a menu of MenuItem values in a RecyclerView using three row kinds: plain items, account
 * rows and separators. getItemViewType returns a layout resource id, which onCreateViewHolder both
 * inflates and maps to a holder class. Clicks on item and account rows pass the holder's last
 * bound MenuItem to the action callback. setItems replaces the whole list. The private extensions
 * at the bottom map each item to its icon and text resources.
 */
package ru.cn.tv.mobile.menu

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ru.cn.tv.R.id
import ru.onlain.tv.mobile.moe.R

class MenuAdapter(private val action: (MenuItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<MenuItem>()

    override fun getItemCount(): Int = items.size

    /**
     * Using the layout id as the view type lets onCreateViewHolder inflate it directly. SignIn and
     * every Account share the account layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item == MenuItem.Separator -> R.layout.list_item_menu_separator
            item == MenuItem.SignIn || item is MenuItem.Account -> R.layout.list_item_menu_account
            else -> R.layout.list_item_menu
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // SeparatorHolder matches neither branch, so separators are never bound.
        when (holder) {
            is ItemHolder -> holder.bind(items[position])
            is AccountHolder -> holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_menu -> ItemHolder(view).apply {
                // The listener is set once per holder and reads menuItem at click time, so a
                // recycled holder reports the item it currently shows. Before the first bind,
                // menuItem is null and action is not called.
                view.setOnClickListener { menuItem?.let(action) }
            }
            R.layout.list_item_menu_account -> AccountHolder(view).apply {
                view.setOnClickListener { menuItem?.let(action) }
            }
            R.layout.list_item_menu_separator -> SeparatorHolder(view)
            else -> error("Unsupported view type $viewType")
        }
    }

    fun setItems(items: List<MenuItem>) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setItems is called again. The notify call then rebinds every row.
        this.items.clear()
        this.items += items
        notifyDataSetChanged()
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var menuItem: MenuItem? = null
            private set

        fun bind(item: MenuItem) {
            menuItem = item
            // Only non-account, non-separator items reach this holder, because getItemViewType
            // routes those elsewhere.
            itemView.findViewById<TextView>(id.titleView).setText(item.textId())
            itemView.findViewById<ImageView>(id.iconView).setImageResource(item.iconId())
        }
    }

    class SeparatorHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AccountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var menuItem: MenuItem? = null
            private set

        fun bind(item: MenuItem) {
            menuItem = item
            // An Account shows its username as plain text. SignIn resolves its string resource
            // instead.
            if (item is MenuItem.Account) {
                itemView.findViewById<TextView>(id.titleView).text = item.username
            } else {
                itemView.findViewById<TextView>(id.titleView).setText(item.textId())
            }
            itemView.findViewById<ImageView>(id.iconView).setImageResource(item.iconId())
        }
    }
}

/**
 * Account is matched by type because it carries data. The other items are matched by equality, and
 * any item not listed gives 0.
 */
private fun MenuItem.iconId(): Int =
    when {
        this == MenuItem.SignIn -> R.drawable.ic_sign_in
        this is MenuItem.Account -> R.drawable.ic_account
        this == MenuItem.Purchases -> R.drawable.ic_purchase
        this == MenuItem.PromoCodes -> R.drawable.ic_promo_code
        this == MenuItem.TvRecordings -> R.drawable.ic_record
        this == MenuItem.Popular -> R.drawable.ic_popular
        this == MenuItem.Highlights -> R.drawable.ic_highlights
        this == MenuItem.WatchHistory -> R.drawable.ic_history
        this == MenuItem.Settings -> R.drawable.ic_settings
        this == MenuItem.Faq -> R.drawable.ic_faq
        this == MenuItem.Feedback -> R.drawable.ic_feedback
        this == MenuItem.DisableAds -> R.drawable.ic_feedback
        else -> 0
    }

/**
 * There is no Account branch, so it would give 0. AccountHolder shows the username instead and
 * never calls this for an Account.
 */
private fun MenuItem.textId(): Int =
    when {
        this == MenuItem.SignIn -> R.string.menu_sign_in
        this == MenuItem.Purchases -> R.string.menu_purchases
        this == MenuItem.PromoCodes -> R.string.menu_promo_codes
        this == MenuItem.TvRecordings -> R.string.menu_tv_recordings
        this == MenuItem.Popular -> R.string.menu_popular
        this == MenuItem.Highlights -> R.string.menu_highlights
        this == MenuItem.WatchHistory -> R.string.menu_watch_history
        this == MenuItem.Settings -> R.string.menu_settings
        this == MenuItem.Faq -> R.string.menu_faq
        this == MenuItem.Feedback -> R.string.menu_feedback
        this == MenuItem.DisableAds -> R.string.menu_disable_ads
        else -> 0
    }
