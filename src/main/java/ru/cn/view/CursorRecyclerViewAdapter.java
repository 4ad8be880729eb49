/*
 * RecyclerView adapter backed by a Cursor, mapping each adapter position to a cursor row through
 * moveToPosition. Stable item ids come from the "_id" column. An observer registered on the
 * current cursor flips mDataValid and triggers a full notifyDataSetChanged on every change or
 * invalidation. Subclasses bind rows through onBindViewHolder(VH, Cursor), which receives the
 * cursor already moved to the row. swapCursor hands back the old cursor open, while changeCursor
 * closes it.
 */
package ru.cn.view;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<VH> {
	private Cursor mCursor;
	private DataSetObserver mDataSetObserver;
	private boolean mDataValid;
	private int mRowIdColumn;
	private OnItemClickListener mItemListener;

	public CursorRecyclerViewAdapter(Cursor cursor) {
		this(cursor, true);
	}

	public CursorRecyclerViewAdapter(Cursor cursor, boolean hasStableIds) {
		mCursor = cursor;
		mDataValid = cursor != null;
		// getColumnIndex returns -1 when "_id" is absent, whereas swapCursor's
		// getColumnIndexOrThrow throws in that case.
		mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
		setHasStableIds(hasStableIds);
		mDataSetObserver = new NotifyingDataSetObserver();
		if (mCursor != null) {
			mCursor.registerDataSetObserver(mDataSetObserver);
		}
	}

	public void changeCursor(Cursor cursor) {
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	/**
	 * Called with the shared cursor already positioned on the row being bound.
	 */
	public abstract void onBindViewHolder(VH holder, Cursor cursor);

	public Cursor getItem(int position) {
		if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
			// Returns the shared cursor itself, positioned on the row; it moves again on the next
			// lookup or bind.
			return mCursor;
		} else {
			return null;
		}
	}

	@Override
	public int getItemCount() {
		if (mDataValid && mCursor != null) {
			return mCursor.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mRowIdColumn);
		}
		// Falls back to RecyclerView.NO_ID from the base class when the row cannot be reached.
		return super.getItemId(position);
	}

	@Override
	public void onBindViewHolder(final VH holder, final int position) {
		if (!mDataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		// A position outside the cursor's rows throws here instead of binding stale data.
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		onBindViewHolder(holder, mCursor);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemListener != null) {
					// Reads the position at click time, so it reflects moves since binding and can
					// be RecyclerView.NO_POSITION.
					mItemListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemListener = listener;
	}

	public Cursor swapCursor(Cursor newCursor) {
		// Passing the current cursor returns null, so changeCursor does not close the cursor still
		// in use.
		if (newCursor == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		// The observer moves with the cursor, so changes in a replaced cursor no longer refresh
		// this adapter.
		if (oldCursor != null && mDataSetObserver != null) {
			oldCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		mCursor = newCursor;
		if (mCursor != null) {
			if (mDataSetObserver != null) {
				mCursor.registerDataSetObserver(mDataSetObserver);
			}
			mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
			mDataValid = true;
			notifyDataSetChanged();
		} else {
			mRowIdColumn = -1;
			mDataValid = false;
			notifyDataSetChanged();
		}
		return oldCursor;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	/**
	 * Invalidation keeps the cursor but makes getItemCount report 0 until the next change.
	 */
	private class NotifyingDataSetObserver extends DataSetObserver {
		public void onChanged() {
			super.onChanged();
			mDataValid = true;
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			super.onInvalidated();
			mDataValid = false;
			notifyDataSetChanged();
		}
	}
}
