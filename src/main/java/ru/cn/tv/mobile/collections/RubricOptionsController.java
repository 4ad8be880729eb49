/*
 * Turns a rubric into pager pages. setRubric fixes the page list, rubricCount and title describe
 * it, and page builds a fresh fragment for a position. The list is replaced whole on every
 * setRubric, so counts and positions hold only until the next call.
 */
package ru.cn.tv.mobile.collections;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.tv.mobile.stories.NewsFragment;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;

/**
 * A collection's pages: one telecast list per sub-rubric, or the rubric's own list when it has
 * none, each with its default filter. A stories sub-rubric lists its stories instead, which go to
 * the listener when it takes them.
 */
class RubricOptionsController {
    private final TelecastsListFragment.OnTelecastSelectedListener listener;
    private final List<Rubric> pages = new ArrayList<>();

    RubricOptionsController(TelecastsListFragment.OnTelecastSelectedListener listener) {
        this.listener = listener;
    }

    void setRubric(Rubric rubric) {
        // Cleared first, so a null rubric leaves zero pages.
        pages.clear();
        if (rubric == null)
            return;
        // A rubric with two sub-rubrics gives two pages; with a null or empty list it gives one
        // page, itself.
        if (rubric.subitems != null && !rubric.subitems.isEmpty()) {
            pages.addAll(rubric.subitems);
        } else {
            pages.add(rubric);
        }
    }

    int rubricCount() {
        return pages.size();
    }

    String title(int position) {
        return pages.get(position).title;
    }

    Fragment page(int position) {
        Rubric rubric = pages.get(position);
        if (rubric.uiHint == Rubric.UiHintType.STORIES) {
            NewsFragment stories = NewsFragment.newInstance(rubric.id);
            // A stories page gets the listener only when it also implements NewsFragmentListener.
            if (listener instanceof NewsFragment.NewsFragmentListener) {
                stories.setListener((NewsFragment.NewsFragmentListener) listener);
            }
            return stories;
        }
        TelecastsListFragment fragment = TelecastsListFragment.newInstance(
                TvContentProviderContract.rubricItemsUri(rubric.id, rubric.defaultFilter()));
        fragment.setOnSelectedListener(listener);
        return fragment;
    }
}
