/*
 * Compound view for one collection row: it inflates its own layout, holding a title, a horizontal
 * list, a divider and a progress spinner, and exposes simple setters for them. Focus requests on
 * the row are sent to the list's first attached child so that focus lands on an item.
 */
package ru.cn.tv.stb.collections;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.onlain.tv.mobile.moe.R;

public class StbCollectionView extends LinearLayout {
    private TextView title;
    private RecyclerView collectionRecycler;
    private View collectionDivider;
    private ProgressBar progress;

    public StbCollectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StbCollectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.stb_collection, this);

        // Inflating into this view from code does not trigger onFinishInflate for it, so it is
        // called here to bind the child fields.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.collection_title);
        progress = (ProgressBar) findViewById(R.id.hot_progress);
        collectionRecycler = (RecyclerView) findViewById(R.id.list);
        collectionDivider = findViewById(R.id.collectionDivider);

        // The list takes focus only when none of its items does.
        collectionRecycler.setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

        // This is the first attached child, which is the first laid-out item and not necessarily
        // adapter position 0; direction and rect are ignored.
        View view = collectionRecycler.getChildAt(0);

        if (view != null) {
            return view.requestFocus();
        }

        // With no items laid out yet, the list itself takes the focus.
        return collectionRecycler.requestFocus();
    }

    public RecyclerView getCollectionRecycler() {
        return collectionRecycler;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void showDivider() {
        collectionDivider.setVisibility(View.VISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        collectionRecycler.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }
}
