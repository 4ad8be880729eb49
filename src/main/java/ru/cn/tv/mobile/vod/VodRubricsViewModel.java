/*
 * Builds the VOD tab list by walking the rubricator tree on an io thread and keeping each rubric
 * whose catalogue listing for the given VodType has items. The finished list is posted to rubrics
 * on the main thread.
 */
package ru.cn.tv.mobile.vod;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.cn.api.ServiceLocator;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.catalogue.retrofit.CatalogueApi;
import ru.cn.data.RubricatorRepository;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The rubricator's rubrics whose collection holds movies (or series), in rubricator order. A
 * failed load gives null.
 */
public class VodRubricsViewModel extends RxViewModel {
    private final RubricatorRepository rubricator;
    private final MutableLiveData<List<VodRubric>> rubrics = new MutableLiveData<>();

    public VodRubricsViewModel(RubricatorRepository rubricator) {
        this.rubricator = rubricator;
    }

    public LiveData<List<VodRubric>> rubrics() {
        return rubrics;
    }

    public void load(VodType vodType) {
        // Drops any earlier load, so a slower first call cannot overwrite the result of a later
        // call for the other type.
        unbindAll();
        bind(Single.fromCallable(() -> {
                    List<VodRubric> result = new ArrayList<>();
                    // blockingFirst waits for the first rubricator value; blocking is acceptable
                    // only because this callable runs on Schedulers.io.
                    addVodRubrics(rubricator.data().blockingFirst().rubrics, vodType, result);
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rubrics::setValue, e -> {
                    Log.e("VodRubricsViewModel", "Failed to load " + vodType + " rubrics", e);
                    rubrics.setValue(null);
                }));
    }

    /**
     * Depth-first, so a parent is added before its sub-rubrics; a null list ends that branch.
     */
    private static void addVodRubrics(List<Rubric> rubrics, VodType vodType, List<VodRubric> result) {
        if (rubrics == null) {
            return;
        }
        CatalogueApi catalogue = ServiceLocator.catalogue();
        for (Rubric rubric : rubrics) {
            // One blocking catalogue request per rubric in the tree, and only totalCount is read
            // from the reply.
            int count = vodType == VodType.MOVIES
                    ? catalogue.movies(rubric.id, 1, 0).blockingGet().totalCount
                    : catalogue.series(rubric.id, 1, 0).blockingGet().totalCount;
            if (count > 0) {
                result.add(new VodRubric(rubric.id, rubric.title));
            }
            // Children are checked even when their parent has no items, so an empty parent can
            // still have tabs below it.
            addVodRubrics(rubric.subitems, vodType, result);
        }
    }
}
