/*
 * Loads a stories rubric and turns its sub-rubrics into a MatrixCursor, which the news LiveData
 * publishes on the main thread. setRubricId replaces any earlier load.
 */
package ru.cn.tv.mobile.stories;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.database.MatrixCursor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.domain.Collections;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The sub-rubrics of a stories rubric as rubric rows (with image_resource and image_url); an
 * empty cursor when the rubric could not be loaded.
 */
class NewsViewModel extends RxViewModel {
    /**
     * Each row built in rows lists its values in this column order, so changing one means changing
     * the other.
     */
    private static final String[] COLUMNS = {"_id", "title", "description", "ui_hint", "has_subitems",
            "image_resource", "image_url"};

    private final Collections collections;
    private final MutableLiveData<Cursor> news = new MutableLiveData<>();

    NewsViewModel(Collections collections) {
        this.collections = collections;
    }

    LiveData<Cursor> news() {
        return news;
    }

    void setRubricId(long rubricId) {
        unbindAll();
        bind(collections.rubric(rubricId)
                .map(NewsViewModel::rows)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(news::setValue, error -> news.setValue(new MatrixCursor(COLUMNS))));
    }

    private static Cursor rows(Rubric rubric) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // A rubric without sub-rubrics gives an empty cursor with the same columns.
        if (rubric.subitems != null) {
            for (Rubric item : rubric.subitems) {
                // For example, a sub-rubric with two children gets has_subitems 1, and one with a
                // null or empty list gets 0.
                boolean hasSubitems = item.subitems != null && !item.subitems.isEmpty();
                // description and image_url are always null and image_resource is 0; ui_hint is
                // the hint's value, or 0 when there is none.
                cursor.addRow(new Object[]{item.id, item.title, null,
                        item.uiHint != null ? item.uiHint.getValue() : 0, hasSubitems ? 1 : 0, 0, null});
            }
        }
        return cursor;
    }
}
