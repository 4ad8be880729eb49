/*
 * Builds the STB collections screen: it takes the first TOP rubric list, expands each rubric into
 * its rows, queries each row's first cursor one after another and publishes the list in that order
 * on the main thread. Paging is per row through loadCollection, which pushes the longer cursor
 * into the CollectionInfo instead of into the LiveData.
 */
package ru.cn.tv.stb.collections;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.Collections;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The top collections' rows, each with its first page of telecasts; loadCollection adds the next
 * page of one of them. A failed load gives null.
 */
class CollectionsViewModel extends RxViewModel {
    private final Collections collections;
    private final RxLoader loader;
    private final MutableLiveData<List<CollectionInfo>> collectionsOut = new MutableLiveData<>();

    CollectionsViewModel(Collections collections, RxLoader loader) {
        this.collections = collections;
        this.loader = loader;
    }

    LiveData<List<CollectionInfo>> collections() {
        return collectionsOut;
    }

    void load() {
        // A reload cancels earlier loads, including pending loadCollection pages.
        unbindAll();

        bind(collections.rubrics(Rubric.UiHintType.TOP)
                .firstOrError()
                .flatMap(rubrics -> Observable.fromIterable(rubrics)
                        .concatMapIterable(CollectionsViewModel::rows)
                        .concatMapSingle(rubric -> loader.query(itemsUri(rubric)).firstOrError()
                                .map(elements -> new CollectionInfo(rubric, elements)))
                        .toList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collectionsOut::setValue, error -> collectionsOut.setValue(null)));
    }

    void loadCollection(CollectionInfo collection) {
        // Unlike load, no observeOn is applied, so update runs on the thread the loader emits on.
        bind(loader.query(itemsUri(collection.getRubric()), "more")
                .firstOrError()
                .subscribe(collection::update, error -> {}));
    }

    /** A collection's rows are its sub-rubrics, as the phone's tabs are, or itself when it has none. */
    private static List<Rubric> rows(Rubric rubric) {
        return rubric.subitems != null && !rubric.subitems.isEmpty()
                ? rubric.subitems : java.util.Collections.singletonList(rubric);
    }

    private static Uri itemsUri(Rubric rubric) {
        // Both load and loadCollection build the URI from the rubric's default filter, so the
        // "more" query pages the same list.
        return TvContentProviderContract.rubricItemsUri(rubric.id, rubric.defaultFilter());
    }
}
