/*
 * Works out which categories the screen can offer and publishes the result as a single LiveData
 * value. The constructor subscribes to a pipeline in which each contractor cursor from the loader
 * is combined with three checks: whether the channel queries with selections "intersections", "hd"
 * and "porno" return any rows. mapValues folds these into a CategoriesInfo, which is delivered on
 * the main thread. Category selection calls go straight to the shared CurrentCategory.
 */
package ru.cn.tv.stb.categories;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.KidsObject;
import ru.cn.domain.tv.CurrentCategory;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

class CategoryViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<CategoriesInfo> categories;
    private final CurrentCategory currentCategory;
    private final String ageFilter;

    CategoryViewModel(Context context, RxLoader loader, CurrentCategory currentCategory) {
        super();
        this.loader = loader;
        this.currentCategory = currentCategory;
        // The age filter is read once here and is reused by all three channel queries below.
        this.ageFilter = KidsObject.getAgeFilterIsNeed(context);
        this.categories = new MutableLiveData<>();

        // Loading starts as soon as the view model is built. If the pipeline fails, it ends with a
        // null value, so observers must read null as a load failure.
        bind(categoriesInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.categories::setValue, e -> {
                    Log.i("Categories", "Unable to load categories ", e);
                    this.categories.setValue(null);
                }));
    }

    LiveData<CategoriesInfo> categories() {
        return this.categories;
    }

    void selectCategory(CurrentCategory.Type type) {
        this.currentCategory.selectCategory(type);
    }

    void setCategory(CurrentCategory.Type type) {
        this.currentCategory.setCategory(type);
    }

    private Observable<CategoriesInfo> categoriesInfo() {
        // switchMap drops the checks built for an earlier contractor cursor when a new one
        // arrives. combineLatest emits only once all three checks have produced a value, and then
        // again whenever any of them changes.
        return contractor().switchMap(contractorCursor ->
                Observable.combineLatest(intersections(), hdChannels(), pornoChannels(),
                        (hasCameras, hasHDChannels, hasPorno) ->
                                mapValues(hasCameras, hasHDChannels, hasPorno, contractorCursor)));
    }

    private Observable<Cursor> contractor() {
        Uri getContractorUri = TvContentProviderContract.contractor();
        return loader.query(getContractorUri);
    }

    private Observable<Boolean> intersections() {
        Uri getIntersectionUri = TvContentProviderContract.channels(ageFilter);
        // onErrorReturn turns a failed query into false, so one failing check can't stop the
        // combined stream. The contractor query has no such fallback, so its errors reach the
        // error handler in the constructor.
        return loader.query(getIntersectionUri, "intersections")
                .map(c -> c.getCount() > 0)
                .onErrorReturn(throwable -> false);
    }

    private Observable<Boolean> hdChannels() {
        Uri getHdChannelsUri = TvContentProviderContract.channels(ageFilter);
        return loader.query(getHdChannelsUri, "hd")
                .map(c -> c.getCount() > 0)
                .onErrorReturn(throwable -> false);
    }

    private Observable<Boolean> pornoChannels() {
        Uri getPornChannelsUri = TvContentProviderContract.channels(ageFilter);
        return loader.query(getPornChannelsUri, "porno")
                .map(c -> c.getCount() > 0)
                .onErrorReturn(throwable -> false);
    }

    private CategoriesInfo mapValues(boolean hasCameras,
                                     boolean hasHdChannels,
                                     boolean hasPorno,
                                     Cursor contractorCursor) {
        CategoriesInfo values = new CategoriesInfo();

        values.hasCameras = hasCameras;
        values.hasHDChannels = hasHdChannels;
        values.hasPorno = hasPorno;

        // With an empty contractor cursor, contractorId and hasPrivateOffice keep the values a new
        // CategoriesInfo starts with.
        if (contractorCursor.getCount() > 0) {
            contractorCursor.moveToFirst();
            values.contractorId = contractorCursor.getLong(contractorCursor.getColumnIndex("_id"));
            // Any non-null private_office_uri counts as having a private office.
            values.hasPrivateOffice = contractorCursor.getString(contractorCursor.getColumnIndex("private_office_uri")) != null;
        }

        return values;
    }
}
