/*
 * Mutable holder of a collection row's rubric and its current cursor. CollectionsViewModel
 * replaces the cursor through update, which passes it to the single registered OnUpdate.
 */
package ru.cn.tv.stb.collections;

import android.database.Cursor;

import ru.cn.api.catalogue.replies.Rubric;

/** One collection row: its rubric and the telecasts loaded so far, with news of further pages. */
public class CollectionInfo {

    public interface OnUpdate {
        void onUpdate(Cursor elements);
    }

    private final Rubric rubric;
    private Cursor elements;
    /**
     * One listener only; a later setOnUpdate replaces the earlier one, and without one, updates
     * only change elements.
     */
    private OnUpdate onUpdate;

    CollectionInfo(Rubric rubric, Cursor elements) {
        this.rubric = rubric;
        this.elements = elements;
    }

    public Rubric getRubric() {
        return rubric;
    }

    public Cursor getElements() {
        return elements;
    }

    public void setOnUpdate(OnUpdate onUpdate) {
        this.onUpdate = onUpdate;
    }

    /**
     * Package-private so only the view model swaps the cursor; the old cursor is not closed here.
     */
    void update(Cursor elements) {
        this.elements = elements;
        if (onUpdate != null)
            onUpdate.onUpdate(elements);
    }
}
