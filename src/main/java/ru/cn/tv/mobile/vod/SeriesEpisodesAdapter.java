/*
 * Binds rows of an episodes cursor into a RecyclerView. The isTablet flag chosen at construction
 * selects a grid or list item layout for every holder. Binding unwraps the cursor to
 * EpisodesItemCursor and fills the picture, title and duration. Views that the inflated layout
 * lacks come back null from findViewById and are skipped.
 */
package ru.cn.tv.mobile.vod;

import android.content.Context;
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

import ru.cn.api.provider.cursor.EpisodesItemCursor;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.onlain.tv.mobile.moe.R;

public class SeriesEpisodesAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

	private boolean isTablet;
	
	SeriesEpisodesAdapter(boolean isTablet) {
		// Starts with no cursor.
		super(null);
		this.isTablet = isTablet;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing false for attach lets RecyclerView add the item view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate((isTablet ? R.layout.item_series_episodes_grid : R.layout.item_series_episodes), parent, false);
		return new EpisodeItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder wrapper, Cursor cursor) {
		EpisodeItemViewHolder holder = (EpisodeItemViewHolder) wrapper;
		// The base class must pass a CursorWrapper around an EpisodesItemCursor, or these casts
		// fail.
		EpisodesItemCursor episode = (EpisodesItemCursor) ((CursorWrapper) cursor).getWrappedCursor();
		Context context = wrapper.itemView.getContext();
		if (holder.episodeImage != null) {
			// Recycled holders are cleared first so an old episode's picture doesn't show while
			// Picasso loads.
			holder.episodeImage.setImageDrawable(null);
			String uri = episode.getPicture();
			RequestCreator requestCreator = Picasso.with(context).load(uri);
			// fit waits for the view's size, and centerInside scales the whole image to fit inside
			// it. The placeholder shows until the image arrives.
			requestCreator.fit();
			requestCreator.centerInside();
			requestCreator.placeholder(R.drawable.ic_tv_big_placeholder);
			requestCreator.into(holder.episodeImage);
		}
		if (holder.titleView != null) {
			holder.titleView.setText(episode.getTitle());
		}
		if (holder.durationView != null) {
			Long duration = episode.getDuration();
			
			// Null or zero sets empty text, which also clears any value left by a recycled holder.
			// Otherwise the seconds are truncated to minutes, so 2700 shows "45" plus the minutes
			// label.
			if(duration == null || duration == 0){
				holder.durationView.setText("");
			} else {
				String durationValue = Long.toString(duration / 60);
				String durationUnits = context.getResources().getString(R.string.minutes);

				holder.durationView.setText(durationValue + " " + durationUnits);
			}
		}
	}

	/**
	 * Caches the three optional views looked up once per inflated item.
	 */
	private static class EpisodeItemViewHolder extends RecyclerView.ViewHolder {
		ImageView episodeImage;
		TextView titleView;
		TextView durationView;


		EpisodeItemViewHolder(View view) {
			super(view);
			episodeImage = (ImageView) view.findViewById(R.id.episode_image);
			titleView = (TextView) view.findViewById(R.id.title_view);
			durationView = (TextView) view.findViewById(R.id.duration_view);
		}
	}
}
