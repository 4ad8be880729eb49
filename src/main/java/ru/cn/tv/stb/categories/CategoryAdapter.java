/*
 * Binds a cursor of category rows to list item views and picks one of three layouts for each row
 * from its item_type column. newView inflates the layout and stores the icon and title views in a
 * holder set as the view's tag. bindView reads that holder back to fill in the title and to show
 * or hide the icon. Rows of type 0 use the group layout and are reported as disabled, so they act
 * as headers that can't be clicked, while rows of types 1 and 2 can be selected.
 */
package ru.cn.tv.stb.categories;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.onlain.tv.mobile.moe.R;

public class CategoryAdapter extends CursorAdapter {

    private int itemLayout;
    private int groupLayout;
    private int foldedItemLayout;

    public CategoryAdapter(Context context, Cursor cursor, int itemLayout, int groupLayout, int foldedItemLayout) {
        super(context, cursor, 0);
        this.itemLayout = itemLayout;
        this.groupLayout = groupLayout;
        this.foldedItemLayout = foldedItemLayout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which is what lets group
        // rows be disabled while other rows stay clickable.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex("title"));
        int resource = cursor.getInt(cursor.getColumnIndex("image_resource"));

        ImageView imgeView = holder.image;

        if (imgeView != null) {
            // An image_resource of 0 or below means the row has no icon, so the view is set to
            // GONE and takes no space instead of leaving an empty gap.
            if (resource > 0) {
                imgeView.setImageResource(resource);
                imgeView.setVisibility(View.VISIBLE);
            } else {
                imgeView.setVisibility(View.GONE);
            }
        }

        // A null title leaves whatever text the reused view showed last.
        if (title != null) {
            holder.title.setText(title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // The value must lie in 0..2 because getViewTypeCount reports 3, and the list only reuses
        // views that were inflated for the same type.
        int item_type = cursor.getInt(cursor.getColumnIndex("item_type"));
        return item_type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        Cursor cursor = (Cursor) getItem(position);
        int item_type = cursor.getInt(cursor.getColumnIndex("item_type"));
        return (item_type != 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = null;

        int item_type = cursor.getInt(cursor.getColumnIndex("item_type"));

        // Type 0 maps to groupLayout, type 1 to itemLayout and type 2 to foldedItemLayout.
        switch (item_type) {
            case 0:
                view = inflater.inflate(groupLayout, null, false);
                break;
            case 1:
                view = inflater.inflate(itemLayout, null, false);
                break;
            case 2:
                view = inflater.inflate(foldedItemLayout, null, false);
                break;
        }

        ViewHolder holder = new ViewHolder();
        // These lookups find no view if the layout lacks that id, and bindView tolerates a missing
        // icon view.
        holder.image = (ImageView) view.findViewById(R.id.category_icon);
        holder.title = (TextView) view.findViewById(R.id.category_title);
        view.setTag(holder);

        return view;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView title;
    }
}
