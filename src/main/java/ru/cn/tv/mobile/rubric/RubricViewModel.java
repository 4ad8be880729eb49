/*
 * Fetches a single catalogue rubric by id and exposes it through the rubric LiveData.
 */
package ru.cn.tv.mobile.rubric;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.domain.Collections;
import ru.cn.mvvm.view.RxViewModel;

/** One rubric of the catalogue; null when it could not be found. */
class RubricViewModel extends RxViewModel {
    private final Collections collections;
    private final MutableLiveData<Rubric> rubric = new MutableLiveData<>();

    RubricViewModel(Collections collections) {
        this.collections = collections;
    }

    LiveData<Rubric> rubric() {
        return rubric;
    }

    void setRubric(long rubricId) {
        // Drops any earlier request first, so when ids change quickly only the last one sets
        // rubric.
        unbindAll();
        // The work runs on an io thread; observeOn moves the result to the main thread because
        // setValue must run there.
        bind(collections.rubric(rubricId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rubric::setValue, error -> rubric.setValue(null)));
    }
}
