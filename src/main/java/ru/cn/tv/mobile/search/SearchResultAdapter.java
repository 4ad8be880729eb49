/*
 * Renders a mixed list of search results (telecasts, channels, movies and series) from a
 * CursorWrapper whose wrapped cursor is a SearchContentCursor. getItemViewType and newView both
 * read the current row's content type: the first gives the ListView one of three view types, and
 * the second inflates the matching layout and stores a view holder for it as the view's tag.
 * bindView then casts that tag back and lets the holder fill the row. Every method unwraps the
 * adapter's cursor and casts it, so the cursor handed to changeCursor must have this
 * wrapper-over-SearchContentCursor shape.
 */
package ru.cn.tv.mobile.search;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.sql.Date;

import ru.cn.api.provider.ContentType;
import ru.cn.api.provider.cursor.SearchContentCursor;
import ru.cn.tv.mobile.channels.CurrentTelecastLoader;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class SearchResultAdapter extends SimpleCursorAdapter
{
    private int telecastLayoutId;
    private int channelsLayoutId;
    private int vodLayoutId;

    public SearchResultAdapter(Context context, int telecastLayoutId, int channelsLayoutId, int vodLayoutId)
    {
        // The telecast layout is passed as the default layout, with empty from/to mappings because
        // the view holders do all the binding. The adapter starts with no cursor until one is set.
        super(context, telecastLayoutId, null, new String[0], new int[0], FLAG_REGISTER_CONTENT_OBSERVER);

        this.vodLayoutId = vodLayoutId;
        this.telecastLayoutId = telecastLayoutId;
        this.channelsLayoutId = channelsLayoutId;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The wrapped cursor is moved to the asked position here because the ListView may ask
        // about any row, not only the one being drawn.
        CursorWrapper cWrapper = (CursorWrapper) this.getCursor();
        SearchContentCursor cursor = (SearchContentCursor) cWrapper.getWrappedCursor();
        cursor.moveToPosition(position);
        // Telecast gives 0, channel gives 1, and every other type gives 2, so movies and series
        // share a view type, just as they share vodLayoutId. For example, a SERIES row at position
        // 5 gets type 2. The values must stay below getViewTypeCount so that recycled views keep a
        // holder that matches their type.
        if (cursor.getContentType() == ContentType.TELECAST)
            return 0;
        else if (cursor.getContentType() == ContentType.CHANNEL)
            return 1;
        else
            return 2;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // The cursor argument is not used. CursorAdapter moves the cursor to the row before
        // calling newView, and CursorWrapper passes that move through, so the wrapped cursor is on
        // the same row.
        CursorWrapper cWrapper = (CursorWrapper) this.getCursor();
        SearchContentCursor searchCursor = (SearchContentCursor) cWrapper.getWrappedCursor();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = getLayoutId(searchCursor.getContentType());

        View view = inflater.inflate(layoutId, null, false);
        if (layoutId == telecastLayoutId)
        {
            TelecastViewHolder holder = new TelecastViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.id_7f090117);
            holder.title = (TextView) view.findViewById(R.id.id_7f09028b);
            holder.description = (TextView) view.findViewById(R.id.id_7f0900b5);
            holder.accessIndicator = view.findViewById(R.id.id_7f090008);

            // The holder is kept as the tag, so bindView can reuse the looked-up child views
            // instead of searching for them on every bind.
            view.setTag(holder);
        }
        else if (layoutId == channelsLayoutId)
        {
            ChannelViewHolder holder = new ChannelViewHolder();
            holder.title = (TextView) view.findViewById(R.id.id_7f09028b);
            holder.image = (ImageView) view.findViewById(R.id.id_7f090117);
            holder.archiveView = view.findViewById(R.id.id_7f090039);
            holder.accessIndicator = view.findViewById(R.id.id_7f090008);
            holder.telecast = (TextView) view.findViewById(R.id.id_7f090274);
            // Each channel row gets its own loader, whose callback writes only into this row's
            // telecast text view.
            holder.telecastLoader = new CurrentTelecastLoader(context)
            {
                @Override
                protected void telecastTitle(String title, long start, long finish)
                {
                    // A null title becomes an empty string, so the text left from an earlier
                    // channel is cleared rather than kept.
                    String telecastTitle = (title == null) ? "" : title;
                    holder.telecast.setText(telecastTitle);
                }
            };

            view.setTag(holder);
        }
        else
        {
            VODViewHolder holder = new VODViewHolder(context);
            holder.titleView = (TextView) view.findViewById(R.id.id_7f0902ab);
            holder.tagsView = (TextView) view.findViewById(R.id.id_7f0902aa);
            holder.imageView = (ImageView) view.findViewById(R.id.id_7f0902a9);
            holder.seasonsNumView = (TextView) view.findViewById(R.id.id_7f090240);

            view.setTag(holder);
        }

        return view;
    }

    private int getLayoutId(ContentType contentType)
    {
        // This maps content types to layouts and throws for any type not listed.
        switch (contentType)
        {
            case MOVIE:
            case SERIES:
                return vodLayoutId;
            case TELECAST:
                return telecastLayoutId;
            case CHANNEL:
                return channelsLayoutId;
            default:
                throw new IllegalArgumentException("Unsupported viewType");
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        CursorWrapper cWrapper = (CursorWrapper) this.getCursor();
        SearchContentCursor searchCursor = (SearchContentCursor) cWrapper.getWrappedCursor();

        // The cast must match what newView attached for the same content type; recycled views are
        // only reused within one view type, which keeps the tag and the type in step.
        switch (searchCursor.getContentType())
        {
            case MOVIE:
            case SERIES:
                ((VODViewHolder) view.getTag()).bind(cursor);
                break;
            case TELECAST:
                ((TelecastViewHolder) view.getTag()).bind(cursor);
                break;
            case CHANNEL:
                ((ChannelViewHolder) view.getTag()).bind(cursor);
                break;
        }
    }

    private static class TelecastViewHolder
    {
        public TextView title;
        public TextView description;
        public ImageView image;
        public View accessIndicator;

        public void bind(Cursor cursor)
        {
            CursorWrapper cWrapper = (CursorWrapper) cursor;
            SearchContentCursor searchCursor = (SearchContentCursor) cWrapper.getWrappedCursor();
            SearchContentCursor.Telecast telecastCursor = searchCursor.getTelecast();

            this.title.setText(telecastCursor.title);
            // telecastTimeIndex is taken as seconds and multiplied by 1000 for a millisecond Date.
            // For example, 3600 becomes 3,600,000 ms, one hour after the epoch.
            Date d = new java.sql.Date(telecastCursor.telecastTimeIndex * 1000);
            String time = Utils.format(Utils.getCalendar(d), "dd MMMM, HH:mm");
            // The second line reads as the channel title, a comma, then the time as day, full
            // month name, hours:minutes.
            String bottomText = telecastCursor.channelTitle + ", " + time;
            this.description.setText(bottomText);
            // fit with centerCrop scales the image to fill the ImageView's bounds; the same
            // drawable is shown while loading and on error.
            RequestCreator requestCreator = Picasso.with(image.getContext()).load(telecastCursor.imageUrl);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.placeholder(R.drawable.drawable_7f0800f0);
            requestCreator.error(R.drawable.drawable_7f0800f0);
            requestCreator.into(image);
            accessIndicator.setVisibility(telecastCursor.isDenied ? View.VISIBLE : View.GONE);
        }
    }

    private static class ChannelViewHolder
    {
        TextView title;
        ImageView image;
        View archiveView;
        View accessIndicator;
        TextView telecast;
        CurrentTelecastLoader telecastLoader;

        public void bind(Cursor cursor)
        {
            CursorWrapper cWrapper = (CursorWrapper) cursor;
            SearchContentCursor searchCursor = (SearchContentCursor) cWrapper.getWrappedCursor();
            SearchContentCursor.Channel channelCursor = searchCursor.getChannel();

            Context context = this.image.getContext();
            // Both visibilities are set on every bind, in both directions, because a recycled view
            // still carries the previous row's state.
            accessIndicator.setVisibility(channelCursor.isDenied ? View.VISIBLE : View.GONE);
            archiveView.setVisibility(!channelCursor.isRecordable ? View.GONE : View.VISIBLE);
            this.title.setText(channelCursor.title);
            RequestCreator requestCreator = Picasso.with(context).load(channelCursor.imageUrl);
            requestCreator.fit();
            requestCreator.placeholder(R.drawable.drawable_7f0800ea);
            requestCreator.error(R.drawable.drawable_7f0800e6);
            requestCreator.into(this.image);

            // The loader only gets positive channel ids that have a schedule. Otherwise it is
            // reset and the text is cleared, so a recycled row does not show the previous
            // channel's telecast.
            if (channelCursor.cnId > 0 && channelCursor.hasSchedule)
            {
                telecastLoader.setChannelId(channelCursor.cnId);
            }
            else
            {
                telecastLoader.reset();
                telecast.setText("");
            }
        }
    }

    private static class VODViewHolder
    {
        private Context context;
        public ImageView imageView;
        public TextView titleView;
        public TextView tagsView;
        public TextView seasonsNumView;

        VODViewHolder(Context context)
        {
            this.context = context;
        }

        private String makeTagsText(String year, String[] tags)
        {
            // The label is the year, if non-empty, followed by at most the first two tags, joined
            // with ", ". For example, "2010" with {"Drama","Crime","Thriller"} gives "2010, Drama,
            // Crime", and "" with {"Comedy"} gives "Comedy". tags must not be null.
            final int TagsToShow = 2;
            StringBuffer buffer = new StringBuffer();

            if (year != null && !year.isEmpty())
            {
                buffer.append(year);
            }

            for (int i = 0; i < tags.length && i < TagsToShow; ++i)
            {
                if (buffer.length() > 0)
                {
                    buffer.append(", ");
                }
                buffer.append(tags[i]);
            }

            String labelText = buffer.toString();
            return labelText;
        }

        private void setUiControls(String title, String year, String[] tags,
                                   Integer seasonsNum, String imageUrl)
        {
            this.titleView.setText(title);
            this.tagsView.setText(makeTagsText(year, tags));

            // seasonsNum is null for movies. A positive count picks the plural form by quantity
            // and also passes the count as the format argument; otherwise the text is set to "" so
            // a recycled row drops its old value.
            if (seasonsNum != null && 0 < seasonsNum)
            {
                this.seasonsNumView.setText(context.getResources().getQuantityString(
                        R.plurals.MT_Bin, seasonsNum, seasonsNum));
            }
            else
            {
                this.seasonsNumView.setText("");
            }

            RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(imageUrl);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.placeholder(R.drawable.drawable_7f0800f0);
            requestCreator.error(R.drawable.drawable_7f0800f0);
            requestCreator.into(this.imageView);
        }

        public void bind(Cursor cursor)
        {
            CursorWrapper cWrapper = (CursorWrapper) cursor;
            SearchContentCursor searchCursor = (SearchContentCursor) cWrapper.getWrappedCursor();
            // If there is no wrapped cursor, the method returns early and the view keeps whatever
            // it showed before.
            if (searchCursor == null)
            {
                return;
            }

            switch (searchCursor.getContentType())
            {
                case MOVIE:
                    SearchContentCursor.Movie movieCursor = searchCursor.getMovie();
                    setUiControls(movieCursor.title, movieCursor.year, movieCursor.tags,
                            null, movieCursor.picture);
                    break;

                case SERIES:
                    SearchContentCursor.Series seriesCursor = searchCursor.getSeries();
                    // The season count is the length of the seasons array, so a series with zero
                    // seasons shows blank season text.
                    setUiControls(seriesCursor.title, seriesCursor.year, seriesCursor.tags,
                            seriesCursor.seasons.length, seriesCursor.picture);
                    break;
            }
        }
    }
}
