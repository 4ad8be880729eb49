/*
 * Shows related telecasts in a horizontal list and reports a picked item to a listener, together
 * with the rubric id set by setRelatedItems. The three-argument constructor builds the list, its
 * adapter and the click wiring. Focus and visibility overrides put focus on the first item on
 * entry and scroll the list back to its start after it is hidden.
 */
package ru.cn.tv.player.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru.cn.domain.KidsObject;
import ru.cn.tv.stb.collections.CollectionTelecastAdapter;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.onlain.tv.mobile.moe.R;

public class StbPlayerRelatedPanel extends FrameLayout implements CursorRecyclerViewAdapter.OnItemClickListener {
    /**
     * Receives the rubric id last passed to setRelatedItems and the cursor the adapter returns for
     * the clicked position.
     */
    public interface Listener {
        void onItemSelected(long rubricId, Cursor cursor);
    }

    private Listener listener = null;
    private CollectionTelecastAdapter adapter;
    private RecyclerView relatedRecycleView;
    private long rubricId;

    public StbPlayerRelatedPanel(Context context) {
        this(context, null);
    }

    public StbPlayerRelatedPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StbPlayerRelatedPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_7f0c00a1, this);

        relatedRecycleView = (RecyclerView) findViewById(R.id.id_7f090205);
        relatedRecycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        boolean isKidsMode = KidsObject.isKidsMode(context);
        // The item layout is fixed here, and kids mode is read once at construction.
        adapter = new CollectionTelecastAdapter(R.layout.layout_7f0c00a9, isKidsMode);
        relatedRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @TargetApi(21)
    public StbPlayerRelatedPanel(Context context, AttributeSet attrs, int defStyle, int deStyleRes) {
        super(context, attrs, defStyle, deStyleRes);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        View child = relatedRecycleView.getChildAt(0);
        if (child != null) {
            return child.requestFocus();
        } else {
            return relatedRecycleView.requestFocus();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Going GONE scrolls back to the start, so the next time the panel is shown focus lands on
        // the first item.
        if (visibility == View.GONE) {
            relatedRecycleView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Cursor cursor = adapter.getItem(position);
        listener.onItemSelected(rubricId, cursor);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        if (relatedRecycleView.getAdapter().getItemCount() == 1
                && direction == View.FOCUS_RIGHT)
            return focused;
        else
            return super.focusSearch(focused, direction);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The rubric id is stored before the cursor swap, so clicks on the new items report the new
     * id.
     */
    public void setRelatedItems(long rubricId, Cursor cursor) {
        this.rubricId = rubricId;
        this.adapter.changeCursor(cursor);
    }
}
