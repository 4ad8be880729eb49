/*
 * Subclasses pass each subscription to bind. unbindAll disposes every bound subscription but
 * leaves the container open for later binds, and onCleared runs it when the ViewModel is cleared.
 */
package ru.cn.mvvm.view;

import android.arch.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** A view model whose subscriptions end when it is cleared. */
public abstract class RxViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void bind(Disposable disposable) {
        disposables.add(disposable);
    }

    protected void unbindAll() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        unbindAll();
    }
}
