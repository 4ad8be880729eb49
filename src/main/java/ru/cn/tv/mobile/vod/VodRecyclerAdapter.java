/*
 * Binds rows of a VOD item cursor to movie cards in a RecyclerView. onCreateViewHolder inflates
 * one card layout and caches its poster, title and year views in a holder. onBindViewHolder then
 * reads the item at the cursor's current row, fills those views, and loads the poster through
 * Picasso.
 */
package ru.cn.tv.mobile.vod;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ru.cn.api.provider.cursor.VodItemCursor;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.onlain.tv.mobile.moe.R;

public class VodRecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Passes a null cursor to the base class, so the adapter is created without initial data.
     */
    public VodRecyclerAdapter() {
        super(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        MovieItemViewHolder movieHolder = (MovieItemViewHolder) holder;
        // The cursor handed in must be a CursorWrapper around a VodItemCursor, otherwise one of
        // the two casts throws ClassCastException.
        VodItemCursor item = (VodItemCursor) ((CursorWrapper) cursor).getWrappedCursor();

        // Each view is optional: the holder stores null for any id missing from the inflated
        // layout, and these checks skip it.
        if (movieHolder.movieImage != null) {
            // Clears the image left by a recycled row so the old poster is not shown while the new
            // one loads; fit and centerInside scale the picture to the view's bounds without
            // cropping.
            movieHolder.movieImage.setImageDrawable(null);
            RequestCreator creator = Picasso.with(holder.itemView.getContext()).load(item.getPicture());
            creator.fit();
            creator.centerInside();
            creator.placeholder(R.drawable.kinopub_placeholder);
            creator.into(movieHolder.movieImage);
        }

        if (movieHolder.titleView != null) {
            movieHolder.titleView.setText(item.getTitle());
        }

        if (movieHolder.yearView != null) {
            movieHolder.yearView.setText(item.getYear());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.layout_movie_item, parent, false);

        return new MovieItemViewHolder(itemView);
    }

    private static class MovieItemViewHolder extends RecyclerView.ViewHolder {

        ImageView movieImage;
        TextView titleView;
        TextView yearView;

        MovieItemViewHolder(View itemView) {
            super(itemView);

            movieImage = (ImageView) itemView.findViewById(R.id.movie_image);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            yearView = (TextView) itemView.findViewById(R.id.year_view);
        }
    }
}
