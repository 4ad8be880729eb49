/*
 * Builds the URL of the billing page and publishes it through the pageUrl LiveData.
 * setBillingParams drops any earlier request and picks one of two builders. One is the promo-code
 * URL from the locator's factory; the other is the contractor's private office URL from the
 * content provider, extended with channel, packet or mode parameters. Both are zipped with the
 * contractor's auth token stream, where an empty token means not signed in. Results are set on the
 * main thread; errors are only logged and leave pageUrl unchanged.
 */
package ru.cn.tv.billing;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.cn.api.ServiceLocator;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.PrivateOffice;
import ru.cn.domain.PurchaseManager;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;
import ru.cn.utils.Utils;
import ru.dorvolio.auth.Auth;
import ru.dorvolio.promocode_api.PromoCodeUrlFactory;

import timber.log.Timber;

class BillingViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<String> pageUrl;

    BillingViewModel(RxLoader loader) {
        this.loader = loader;
        pageUrl = new MutableLiveData<>();
    }

    private Observable<String> authorizationToken(long contractorId) {
        // switchMap drops the previous account lookup on every auth change; with no auth it emits
        // an empty token.
        return Auth.INSTANCE.observeContractorAuth(contractorId)
                .switchMap(auth -> auth.isNotEmpty()
                        ? auth.valueOrThrow().account().map(it -> {
                            return it.getToken().getAccessToken();
                        })
                        : Observable.just("")
                );
    }

    private Observable<String> officeBaseUrl(long contractorId) {
        Uri uri = TvContentProviderContract.contractor(contractorId);

        // Reads private_office_uri from the first row of the contractor's row; an empty result
        // throws, which ends the stream and is logged in setBillingParams.
        return loader.query(uri).map(c -> {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String url = c.getString(c.getColumnIndex("private_office_uri"));
                c.close();
                return url;
            }
            throw new IllegalArgumentException("Missing private office URL");
        });
    }

    private Observable<String> privateOfficeUrl(long contractorId, long channelId, long packetId, boolean peersTVPlus, boolean pinAuthorize, String callback) {
        // zip pairs the Nth base URL with the Nth token and emits nothing until both have produced
        // a value.
        return Observable.zip(
                officeBaseUrl(contractorId),
                authorizationToken(contractorId),
                (baseUrl, token) -> {
                    PrivateOffice.UriBuilder builder = new PrivateOffice.UriBuilder(baseUrl);
                    builder.callback(callback);

                    if (!TextUtils.isEmpty(token)) {
                        builder.token(token);
                    }

                    // Precedence example: channel 7 with packet 0 adds only the channel; both
                    // positive add packet then channel; both zero use peersTVPlus, else
                    // pinAuthorize, else no extra parameter.
                    if (channelId > 0 || packetId > 0) {
                        if (packetId > 0) {
                            builder.packet(packetId);
                        }

                        if (channelId > 0) {
                            builder.channel(channelId);
                        }
                    } else {
                        if (peersTVPlus) {
                            builder.peersTVPlus();
                        } else if (pinAuthorize) {
                            builder.pinAuthorize();
                        }
                    }

                    String url = builder.build().toString();
                    return url;
                }
        );
    }

    private Observable<PromoCodeUrlFactory> promoCodeUrlFactory() {
        // The locator lookup runs on the io scheduler, off the main thread.
        return Observable.fromCallable(ServiceLocator::promoCodeUrlFactory).subscribeOn(Schedulers.io());
    }

    private Observable<String> promoCodesUrl(long contractorId, String callback) {
        return Observable.zip(
                promoCodeUrlFactory(),
                authorizationToken(contractorId),
                (factory, token) ->
                {
                    // Chooses the page layout by device type.
                    PromoCodeUrlFactory.Idiom idiom = Utils.isTV() ? PromoCodeUrlFactory.Idiom.TV : PromoCodeUrlFactory.Idiom.MOBILE;
                    // an empty token means no authorization
                    token = token != null && token.isEmpty()
                            ? null
                            : token;
                    String storeName = PurchaseManager.externalStoreName();
                    return factory.mainUrl(idiom, callback, token, storeName);
                }
        );
    }

    public LiveData<String> pageUrl() {
        return pageUrl;
    }

    public void setBillingParams(long contractorId, long channelId, long packetId, boolean peersTVPlus, boolean isPromoCodes, boolean pinAuthorize, String callback) {
        // Cancels the previous request so a slower earlier URL cannot overwrite a newer one.
        unbindAll();

        // Delivers on the main thread because setValue must be called there.
        bind(
                (isPromoCodes ? promoCodesUrl(contractorId, callback) : privateOfficeUrl(contractorId, channelId, packetId, peersTVPlus, pinAuthorize, callback))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                pageUrl::setValue,
                                e -> Timber.tag("BillingViewModel").i(e, "BillingViewModel setBillingParams:")
                        )
        );
    }
}
