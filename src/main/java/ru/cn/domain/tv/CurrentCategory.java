/*
 * Holds the selected category as a stream that starts at all and replays its latest value to new
 * subscribers. Each request passes through a timer first: selectCategory waits 400 ms and
 * setCategory waits 0 ms.
 */
package ru.cn.domain.tv;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class CurrentCategory {
    private final BehaviorSubject<Type> category = BehaviorSubject.createDefault(Type.all);
    private final PublishSubject<Pair<Type, Long>> categoryIn = PublishSubject.create();

    CurrentCategory() {
        // switchMap drops a pending timer when a newer request arrives, so only the last of
        // several quick selects lands. distinctUntilChanged starts with no previous value, so the
        // first request emits even if it is all. The timer runs on RxJava's computation scheduler,
        // so even a 0 ms set reaches subscribers asynchronously.
        this.categoryIn.switchMap(pair -> Observable.timer(pair.second, TimeUnit.MILLISECONDS).map(p -> pair.first)).distinctUntilChanged().subscribe(this.category::onNext);
    }

    public Observable<Type> category() {
        return this.category;
    }

    public void selectCategory(Type type) {
        this.categoryIn.onNext(Pair.create(type, 400L));
    }

    public void setCategory(Type type) {
        this.categoryIn.onNext(Pair.create(type, 0L));
    }

    public enum Type {fav, collection, all, billing, porno, setting, hd, intersections}
}
