/*
 * Turns a contractor id into an informing message. Each id pushed through setContractor is looked
 * up through the content provider and reduced to a display name. The name is formatted into a
 * title, description and image and published on the main thread through a LiveData. The pipeline
 * is wired once in the constructor.
 */
package ru.cn.tv.stb.informing;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;
import ru.onlain.tv.mobile.moe.R;

class InformingViewModel extends RxViewModel {
    private final BehaviorSubject<Long> contractorIn;
    private final Context context;
    private final MutableLiveData<Informing> informings;
    private final RxLoader loader;

    InformingViewModel(Context context, RxLoader loader) {
        this.context = context;
        this.loader = loader;

        informings = new MutableLiveData<>();

        contractorIn = BehaviorSubject.create();

        // switchMap drops the query for an earlier id when a newer one arrives, so only the latest
        // contractor's name reaches informings; observeOn is needed because
        // MutableLiveData.setValue must run on the main thread.
        contractorIn.switchMap((contractorId) -> contractor(contractorId))
                .map((name) -> paidInforming(name))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(informings::setValue);
    }

    private Observable<String> contractor(long contractorId) {
        Uri uri = TvContentProviderContract.contractor(contractorId);
        return loader.query(uri)
                .map(c -> {
                    // brand_name wins over name when it is present: name "A" with brand_name null
                    // yields "A", and with brand_name "B" yields "B"; an empty cursor yields an
                    // empty string.
                    String name = "";
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        name = c.getString(c.getColumnIndex("name"));
                        String brandName = c.getString(c.getColumnIndex("brand_name"));
                        if (brandName != null) {
                            name = brandName;
                        }
                    }
                    return name;
                })
                .onErrorReturn(e -> {
                    String name = "";
                    return name;
                });
    }

    private Informing paidInforming(String contractorName) {
        return new Informing(context.getString(R.string.string_7f0f011d),
                context.getString(R.string.string_7f0f011c, contractorName),
                R.drawable.drawable_7f0802cd);
    }

    LiveData<Informing> informings() {
        return informings;
    }

    void setContractor(long contractorId) {
        contractorIn.onNext(contractorId);
    }
}
