/*
 * Runs a text search inside a catalogue rubric. The rubric is loaded by id through Collections,
 * and its INPUT option receives the query together with a result limit. These are encoded into a
 * content-provider URI, which RxLoader then queries for a Cursor.
 */
package ru.cn.domain.search.mobile;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import com.annimon.stream.Stream;

import io.reactivex.Observable;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.catalogue.replies.RubricOption;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.Collections;
import ru.cn.mvvm.RxLoader;

public class SearchUseCase {

    private final RxLoader loader;
    private final Collections collections;

    public SearchUseCase(RxLoader loader, Collections collections) {
        this.loader = loader;
        this.collections = collections;
    }

    private Observable<Cursor> searchResultsByQuery(Rubric rubric, String query, int limit) {
        // Exactly one INPUT option is expected. The search text is stored under that option's own
        // id, so the id is taken from the rubric rather than fixed.
        RubricOption searchParam = Stream.of(rubric.options)
                .filter(option -> option.type == RubricOption.RubricOptionType.INPUT)
                .single();

        if (searchParam == null) {
            return Observable.error(new Exception("Server is not configured correctly"));
        }

        LongSparseArray<String> options = new LongSparseArray<>();
        // String.valueOf turns a null query into the text "null" instead of failing.
        String queryValue = String.valueOf(query);
        options.put(searchParam.id, queryValue);
        String limitValue = String.valueOf(limit);
        // 7 is the option id of the result limit
        options.put(7L, limitValue);

        // The URI carries the rubric id and every option as id and value, here the INPUT option id
        // and option 7.
        Uri searchItems = TvContentProviderContract.rubricSearchItemsUri(rubric.id, options);

        return loader.query(searchItems);
    }

    private Observable<Rubric> searchRubric(long id) {
        return collections.rubric(id);
    }

    /**
     * Each rubric the observable emits starts a fresh query, and switchMap disposes of the query
     * started for the rubric before.
     */
    public Observable<Cursor> searchInRubric(String query, long rubricId, int limit) {
        return searchRubric(rubricId).switchMap(rubric -> searchResultsByQuery(rubric, query, limit));
    }

}
