/*
 * Lists BottomSheetItem rows with text and an optional icon, and reports clicks by adapter
 * position. Rows without an icon share one marker drawable, which shows only on the selected row
 * once setSelection has been given a valid position.
 */
package ru.cn.tv.mobile.playeroptions;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.onlain.tv.mobile.moe.R;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.id_7f09004e);
            textView = itemView.findViewById(R.id.id_7f090051);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    private List<BottomSheetItem> items;
    private OnItemClickListener itemClickListener;
    private boolean isSelectable = false;
    private int selectedIndex;

    public BottomSheetAdapter(List<BottomSheetItem> items, OnItemClickListener itemClickListener) {

        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BottomSheetItem item = items.get(position);

        // A positive resource is an icon, while zero or less marks a text row that can carry the
        // selection marker.
        if(item.getImageResource() > 0){
            holder.imageView.setImageResource(item.getImageResource());
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setImageResource(R.drawable.drawable_7f0800eb);
            // INVISIBLE keeps the marker's space, so the text lines up across rows.
            holder.imageView.setVisibility(View.INVISIBLE);

            if(isSelectable && position == selectedIndex)
                holder.imageView.setVisibility(View.VISIBLE);
        }

        holder.textView.setText(item.getText());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_7f0c00b7, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        view.setOnClickListener(v -> {

            // The listener runs before the selection moves.
            itemClickListener.onItemClick(holder.getAdapterPosition());

            // Clicks move the marker only when a valid selection was set earlier.
            if (isSelectable) {
                setSelection(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /**
     * Positions above the item count throw, and a negative position or one equal to the count
     * clears the selection. With three items, -1 or 3 clears it and 4 throws.
     */
    public void setSelection(int position) {

        if(position > items.size()){
            throw new ArrayIndexOutOfBoundsException();
        }

        isSelectable = position >= 0 && position < items.size();

        // The previous row is always refreshed, so its marker is hidden.
        notifyItemChanged(selectedIndex);

        if (isSelectable) {
            this.selectedIndex = position;
            notifyItemChanged(selectedIndex);
        }
    }
}
