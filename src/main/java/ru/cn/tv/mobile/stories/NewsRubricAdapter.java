/*
 * A CursorAdapter that renders rubric rows with a caller-supplied item layout. newView inflates
 * the layout and caches its child views in a ViewHolder tag, and bindView fills them from the
 * current cursor row. The image comes from a local drawable when image_resource is positive,
 * otherwise from image_url through Picasso, and is hidden when neither is present. A description
 * is shown only for STORIES rubrics.
 */
package ru.cn.tv.mobile.stories;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.provider.TvContentProviderContract;
import ru.onlain.tv.mobile.moe.R;

public class NewsRubricAdapter extends CursorAdapter {
    /**
     * Caches the child-view lookups per row. image and description may be null when the layout
     * lacks them, which bindView checks for; title is used unchecked, so it must exist in every
     * layout.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
    }

    private final int itemLayout;

    public NewsRubricAdapter(Context context, Cursor cursor, int layout) {
        // Flags of 0 mean the adapter neither requeries automatically nor registers a content
        // observer; new data arrives only through changeCursor.
        super(context, cursor, 0);
        itemLayout = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(itemLayout, null, false);

        ViewHolder holder = new ViewHolder();
        holder.image = v.findViewById(R.id.image);
        holder.title = v.findViewById(R.id.title);
        holder.description = v.findViewById(R.id.description);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = TvContentProviderContract.Helper.getRubricTitle(cursor);
        String description = null;

        Rubric.UiHintType uiHintType = TvContentProviderContract.Helper.getRubricUiHint(cursor);
        // Only STORIES rubrics read a description. For every other hint it stays null, and the
        // description view is hidden.
        if (uiHintType == Rubric.UiHintType.STORIES) {
            description = TvContentProviderContract.Helper.getRubricDescription(cursor);
        }

        int internalImageRes = cursor.getInt(cursor.getColumnIndex("image_resource"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));

        if (holder.image != null) {
            // A positive resource id takes precedence over the URL. Example: image_resource 0 with
            // a non-null URL loads from the network, while a positive id with a URL shows the
            // local drawable.
            if (internalImageRes > 0) {
                holder.image.setImageResource(internalImageRes);
                holder.image.setVisibility(View.VISIBLE);
            } else if (imageUrl != null) {
                holder.image.setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.with(context).load(imageUrl);
                // fit() resizes the image to the ImageView's measured bounds, so the load waits
                // until the view has been laid out.
                requestCreator.fit();
                requestCreator.into(holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        holder.title.setText(title);

        // A recycled view has its description hidden when this row has none.
        if (description != null) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        } else if (holder.description != null) {
            holder.description.setVisibility(View.GONE);
        }
    }
}
