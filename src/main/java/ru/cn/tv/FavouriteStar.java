/*
 * favourite() records the channel and its state, then draws the matching image and selected state.
 * performClick sends the opposite change to a FavouriteWorker and redraws at once, without waiting
 * for the provider.
 */
package ru.cn.tv;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.onlain.tv.mobile.moe.R;

/**
 * A channel's favourite mark; a click (a tap where it is clickable, or performClick from the
 * player's remote keys) adds the channel to the favourites or removes it.
 */
public class FavouriteStar extends ImageView {
    /**
     * -1 until favourite() is called; performClick changes nothing for ids of 0 or below.
     */
    private long channelId = -1;
    private boolean isFavourite;

    public FavouriteStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void favourite(long channelId, boolean isFavourite) {
        this.channelId = channelId;
        this.isFavourite = isFavourite;
        setSelected(isFavourite);
        setImageResource(isFavourite ? R.drawable.drawable_7f08032f : R.drawable.drawable_7f080331);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Context context = getContext();
        // Unwraps wrapping contexts, such as a ContextThemeWrapper, until it finds the Activity
        // that FavouriteWorker needs; if there is none, the click gets only the base handling.
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        if (channelId <= 0 || !(context instanceof Activity))
            return handled;

        new FavouriteWorker(channelId, isFavourite, (Activity) context).toggleFavourite();
        // The worker received the old state and inserts or deletes to match it, while the view
        // flips now. Example: false before the click means an insert and a selected star.
        favourite(channelId, !isFavourite);
        return true;
    }
}
