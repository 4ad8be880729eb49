/*
 * Holds one fetched rubricator per instance; data() runs load() on each subscription, and
 * invalidate() makes the next subscription fetch again.
 */
package ru.cn.data;

import javax.inject.Inject;

import io.reactivex.Observable;
import ru.cn.api.ServiceLocator;
import ru.cn.api.catalogue.replies.Rubricator;

/**
 * The catalogue's rubric tree, loaded once and kept until invalidated.
 */
public class RubricatorRepository {
    private Rubricator rubricator;

    @Inject
    public RubricatorRepository() {
    }

    public Observable<Rubricator> data() {
        return Observable.fromCallable(this::load);
    }

    public synchronized void invalidate() {
        rubricator = null;
    }

    private synchronized Rubricator load() {
        if (rubricator == null) {
            // Blocks the subscribing thread; a failed fetch leaves the field null, so the next
            // call retries.
            rubricator = ServiceLocator.catalogue().rubricator().blockingGet();
        }
        return rubricator;
    }
}
