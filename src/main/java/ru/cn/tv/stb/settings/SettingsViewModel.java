/*
 * Builds the settings list as a MatrixCursor and publishes it through LiveData, rebuilding it each
 * time reload pushes a signal. Each rebuild combines the latest user playlists, the adult channel
 * query, whether a PIN code is stored, and the current account. It then appends sections in a
 * fixed order: general, account, playlists, player options and, when adult channels exist, PIN
 * controls. Clicks forwarded from SettingFragment either publish a playlist item or a preference
 * dialog request whose listener writes the chosen index and reloads. Every row has the same six
 * columns, and item_type controls layout and clickability in SettingsAdapter.
 */
package ru.cn.tv.stb.settings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.annimon.stream.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;

import ru.cn.api.experiments.Experiments;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.Preferences;
import ru.cn.domain.account.AccountUseCase;
import ru.cn.mvvm.Any;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;
import ru.cn.player.ExoPlayerUtils;
import ru.cn.tv.PreferenceListDialog;
import ru.cn.tv.stb.settings.SettingFragment.Type;
import ru.cn.utils.Logger;
import ru.cn.utils.Utils;
import ru.cn.utils.customization.Config;
import ru.dorvolio.auth.data.Account;
import ru.onlain.tv.mobile.moe.R;

class SettingsViewModel extends RxViewModel {
    private final String LOG_TAG = SettingsViewModel.class.getSimpleName();

    private final RxLoader loader;
    private final Context applicationContext;
    private final AccountUseCase accountUseCase;
    private final MutableLiveData<Cursor> settingsItems;
    private final MutableLiveData<Pair<PreferenceItem, PreferenceListDialog.PreferenceListListener>> preferenceListDialog;
    private final MutableLiveData<UserPlaylistItem> userPlaylistDialog;
    /**
     * Each value pushed here starts a fresh build in items(). PublishSubject does not replay, so
     * only signals sent after subscription count.
     */
    private final PublishSubject<Any> reloadSignal;

    /**
     * Each PreferenceItem pairs a preference key with a title and an option array. The stored int
     * is used as an index into that array, both for the row label and as the dialog's choice.
     */
    private PreferenceItem scalingItem = new PreferenceItem(
            "scaling_level", R.string.string_7f0f01be, R.array.array_7f030005);

    private PreferenceItem advancedPlaybackItem = new PreferenceItem(
            "advanced_playback", R.string.string_7f0f01b8, R.array.array_7f030003);

    private PreferenceItem cachingItem = new PreferenceItem(
            "caching_level", R.string.string_7f0f01b9, R.array.array_7f030002);

    private PreferenceItem qualityItem = new PreferenceItem(
            "quality_level", R.string.string_7f0f01bd, R.array.array_7f030004);

    SettingsViewModel(RxLoader loader, Context applicationContext, AccountUseCase accountUseCase) {
        this.loader = loader;
        this.applicationContext = applicationContext;
        this.accountUseCase = accountUseCase;
        settingsItems = new MutableLiveData<>();
        preferenceListDialog = new MutableLiveData<>();
        userPlaylistDialog = new MutableLiveData<>();
        reloadSignal = PublishSubject.create();

        // The subscription must exist before the first signal below, or that signal would be lost.
        // observeOn moves delivery to the main thread, which setValue requires. On error the list
        // is cleared and retry resubscribes, but because the subject does not replay, the list
        // stays empty until the next reload call.
        bind(items().observeOn(AndroidSchedulers.mainThread()).doOnError(e -> {
            Log.e(LOG_TAG, e.getMessage(), e);
            settingsItems.setValue(null);
        }).retry().subscribe(settingsItems::setValue));
        reloadSignal.onNext(Any.INSTANCE);
    }

    private void addExoPlayerItems(MatrixCursor pref) {
        // Without ExoPlayer, none of the player rows, multicast included, are added.
        if (!ExoPlayerUtils.isAvailable()) {
            return;
        }

        boolean advanced = ExoPlayerUtils.isUsable(applicationContext);
        Resources res = applicationContext.getResources();
        // Option 1 of the array names the advanced player and option 0 the other. For example,
        // when ExoPlayer is usable, the title gets the lowercase second entry appended.
        String advancedPlayback = applicationContext.getString(advancedPlaybackItem.titleId)
            + " - " + res.getStringArray(advancedPlaybackItem.optionsArrayId)[advanced ? 1 : 0].toLowerCase();

        pref.addRow(new Object[]{
            0, 1,
            Type.ADVANCED_PLAYBACK, advancedPlayback, null, null
        });
        // Caching, quality and multicast rows are clickable (1) only with the advanced player.
        // Otherwise they use the disabled layout (2) and show no current value.
        int enabled = advanced ? 1 : 2;
        String cachingLevel = applicationContext.getString(cachingItem.titleId);
        String qualityLevel = applicationContext.getString(qualityItem.titleId);
        if (advanced) {
            cachingLevel += " - " + res.getStringArray(cachingItem.optionsArrayId)
                [Preferences.getInt(applicationContext, cachingItem.key)].toLowerCase();
            qualityLevel += " - " + res.getStringArray(qualityItem.optionsArrayId)
                [Preferences.getInt(applicationContext, qualityItem.key)].toLowerCase();
        }

        pref.addRow(new Object[]{
            0, enabled, Type.CACHING_LEVEL, cachingLevel, null, null
        });
        pref.addRow(new Object[]{
            0, enabled, Type.QUALITY_LEVEL, qualityLevel, null, null
        });
        // The multicast row appears only outside the multicast_block experiment and only when
        // Utils.maybePlayMulticast allows it.
        if (!Experiments.eligibleForExperiment("multicast_block") && Utils.maybePlayMulticast()) {
            String multicast = applicationContext.getString(R.string.string_7f0f01c2);
            if (advanced) {
                boolean enable = Preferences.getBoolean(applicationContext, "multicast_streams");
                multicast += " - " + (!enable ? applicationContext.getString(R.string.string_7f0f01c0)
                    : applicationContext.getString(R.string.string_7f0f01bf));
            }
            pref.addRow(new Object[]{
                0, enabled, Type.MULTICAST, multicast, null, null
            });
        }
    }

    private void addGeneralItems(MatrixCursor pref) {
        // Header rows use item_type 0 and a null type, which makes them disabled in the adapter.
        pref.addRow(new Object[]{
            0, 0, null,
            applicationContext.getString(R.string.string_7f0f01ba).toUpperCase(), null, null
        });
        pref.addRow(new Object[]{
            0, 1, Type.UDP_PROXY,
            applicationContext.getString(R.string.string_7f0f01f7), null, null
        });
        pref.addRow(new Object[]{
            0, 1, Type.TECHNICAL_INFO,
            applicationContext.getString(R.string.string_7f0f01c1), null, null
        });
    }

    private void addPornoItems(boolean isPinCodeSet, MatrixCursor pref) {
        pref.addRow(new Object[]{
            0, 0, null,
            applicationContext.getString(R.string.string_7f0f0168).toUpperCase(), null, null
        });
        boolean pornDisabled = Preferences.getBoolean(applicationContext, "porno_disabled");
        // The toggle label depends on the current flag, so it changes after each click once the
        // list reloads.
        int messageId = pornDisabled ? R.string.string_7f0f01c3 : R.string.string_7f0f01c5;

        pref.addRow(new Object[]{
            0, 1, Type.DISABLE_PORNO,
            applicationContext.getString(messageId), null, null
        });

        int stringId = Preferences.getBoolean(applicationContext, "pin_disabled") ?
                R.string.string_7f0f01c4 : R.string.string_7f0f01c6;

        pref.addRow(new Object[]{
            0, 1, Type.DISABLE_PIN,
            applicationContext.getString(stringId), null, null
        });

        // The renew row's label depends on whether a PIN code exists; a change row is offered only
        // when one does.
        stringId = isPinCodeSet ? R.string.string_7f0f0181 : R.string.string_7f0f017b;
        pref.addRow(new Object[]{
            0, 1, Type.RENEW_PIN,
            applicationContext.getString(stringId), null, null
        });

        if (isPinCodeSet) {
            pref.addRow(new Object[]{
                0, 1, SettingFragment.Type.CHANGE_PIN,
                applicationContext.getString(R.string.string_7f0f0176), null, null
            });
        }
    }

    private void addSynchronizationItems(Account account, MatrixCursor cursor) {
        cursor.addRow(new Object[]{
            0, 0, null,
            applicationContext.getString(R.string.string_7f0f01e1).toUpperCase(), null, null
        });

        // A null or anonymous account gets a LOGIN row. Any other account is cast to
        // Account.Personal for its username, followed by LOGOUT.
        if (account != null && !(account instanceof Account.Anonymous)) {
            cursor.addRow(new Object[]{
                0, 1, Type.ACCOUNT,
                ((Account.Personal) account).getUsername(), null, null
            });

            cursor.addRow(new Object[]{
                0, 1, Type.LOGOUT,
                applicationContext.getString(R.string.string_7f0f01de), null, null
            });
        } else {
            cursor.addRow(new Object[]{
                0, 1, Type.LOGIN,
                applicationContext.getString(R.string.string_7f0f01e2), null, null
            });
        }
    }

    private void addUserPlaylists(Cursor playlists, MatrixCursor pref) {
        // When the restrictions config disallows playlists, the header, add row and playlists are
        // all left out.
        if (!Config.restrictions().allows("playlists")) {
            return;
        }

        pref.addRow(new Object[]{
            0, 0, null,
            applicationContext.getString(R.string.string_7f0f020c).toUpperCase(), null, null
        });
        pref.addRow(new Object[]{
            0, 1, Type.ADD_PLAYLIST,
            applicationContext.getString(R.string.string_7f0f01fe), null, null
        });

        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so only the
        // header and add row remain.
        for (playlists.moveToFirst(); !playlists.isAfterLast(); playlists.moveToNext()) {
            String title = playlists.getString(playlists.getColumnIndex("title"));
            // Each _id is the playlist's 0-based position and its label is numbered from 1, so the
            // third playlist gets _id 2 and a title "3. <title>". The plain title and location go
            // to the columns itemClicked reads back.
            String menuTitle = String.format(Locale.getDefault(), "%d. %s", playlists.getPosition() + 1, title);
            String location = playlists.getString(playlists.getColumnIndex("location"));

            pref.addRow(new Object[]{
                playlists.getPosition(), 1,
                Type.PLAYLIST, menuTitle, title, location
            });
        }
    }

    private Observable<Boolean> pinCodeContains() {
        Uri uri = TvContentProviderContract.userPornoPinCode();

        return loader.query(uri)
            .map(cursor -> cursor.getCount() > 0);
    }

    private Observable<Cursor> pornoChannels() {
        Uri uri = TvContentProviderContract.channels();
        // Only the row count of this result is used, and it decides whether the adult section is
        // shown.
        return loader.query(uri, "porno");
    }

    private Observable<Cursor> userPlaylists() {
        Uri uri = TvContentProviderContract.playlistUri();

        // The selection keeps playlists whose contractor_id is 0; addUserPlaylists lists these
        // under the playlists header.
        return loader.query(uri, "contractor_id=0");
    }

    private Observable<Cursor> items() {
        // switchMap drops the build started by an older signal, so a slow earlier query cannot
        // overwrite a newer list. combineLatest waits until all four sources have emitted, then
        // rebuilds the whole cursor whenever any of them emits again.
        return reloadSignal.switchMap(any -> Observable.combineLatest(
            userPlaylists(), pornoChannels(), pinCodeContains(),
            accountUseCase.account().map(Optional::ofNullable).onErrorReturn(e -> {
                Logger.logException(e);
                return Optional.empty();
            }),
            (playlists, pornoChannels, hasPinCode, account) -> {
                // The column order matches every addRow array: _id, item_type (0 header, 1
                // enabled, 2 disabled), type and title, then the playlist name and location, which
                // only playlist rows fill.
                String[] columns = {
                    "_id",
                    "item_type",
                    "type",
                    "title",
                    "playlist_name",
                    "location"
                };

                MatrixCursor cursor = new MatrixCursor(columns);

                addGeneralItems(cursor);
                if (account.isPresent()) {
                    addSynchronizationItems(account.get(), cursor);
                }

                addUserPlaylists(playlists, cursor);
                cursor.addRow(new Object[]{
                    0, 0, null,
                    applicationContext.getString(R.string.string_7f0f01bb).toUpperCase(), null, null
                });

                // scale
                Resources res = applicationContext.getResources();
                // The scaling row always shows the current option; for example, a stored index of
                // 1 appends the lowercase second entry of the scaling array.
                String sizeTitle = res.getStringArray(scalingItem.optionsArrayId)[
                    Preferences.getInt(applicationContext, scalingItem.key)].toLowerCase();
                sizeTitle = applicationContext.getString(scalingItem.titleId) + " - " + sizeTitle;
                cursor.addRow(new Object[]{
                    0, 1, Type.SCALING_LEVEL,
                    sizeTitle, null, null
                });

                addExoPlayerItems(cursor);
                // The adult section and its PIN rows appear only when the channel query returned
                // rows.
                if (pornoChannels.getCount() > 0) {
                    addPornoItems(hasPinCode, cursor);
                }

                return cursor;
            }
        ));
    }

    void itemClicked(Type type, int position) {
        switch (type) {
            case PLAYLIST:
                // Reads the row from the same cursor the adapter shows, so the fragment's click
                // position addresses the same row. A missing list or an out-of-range position does
                // nothing.
                Cursor settingsItemsValue = settingsItems.getValue();
                if (settingsItemsValue != null && settingsItemsValue.moveToPosition(position)) {
                    int playlistId = settingsItemsValue.getInt(settingsItemsValue.getColumnIndex("_id"));
                    String name = settingsItemsValue.getString(settingsItemsValue.getColumnIndex("playlist_name"));
                    String location = settingsItemsValue.getString(settingsItemsValue.getColumnIndex("location"));
                    UserPlaylistItem userPlaylist = new UserPlaylistItem(playlistId, name, location);
                    userPlaylistDialog.setValue(userPlaylist);
                }
                break;
            case SCALING_LEVEL:
                // The listener gets the chosen index and the item's key, stores the index as the
                // new level, and rebuilds the list so the label updates.
                Pair<PreferenceItem, PreferenceListDialog.PreferenceListListener> pair = new Pair<>(scalingItem, (level, key) -> {
                    Preferences.setInt(applicationContext, key, level);
                    reload();
                });
                preferenceListDialog.setValue(pair);
                break;
            case ADVANCED_PLAYBACK:
                Pair<PreferenceItem, PreferenceListDialog.PreferenceListListener> dialogPair = new Pair<>(advancedPlaybackItem, (preference, key) -> {
                    // Index 1 maps to true, matching how addExoPlayerItems picks its label. The
                    // channels URI is updated before the reload.
                    boolean value = preference == 1;
                    Preferences.setBoolean(applicationContext, advancedPlaybackItem.key, value);
                    Uri channelsUri = TvContentProviderContract.channels();
                    loader.update(channelsUri, null, null);
                    reload();
                });
                preferenceListDialog.setValue(dialogPair);
                break;
            case CACHING_LEVEL:
                Pair<PreferenceItem, PreferenceListDialog.PreferenceListListener> cachePair = new Pair<>(cachingItem, (level, key) -> {
                    Preferences.setInt(applicationContext, key, level);
                    reload();
                });
                preferenceListDialog.setValue(cachePair);
                break;
            case QUALITY_LEVEL:
                Pair<PreferenceItem, PreferenceListDialog.PreferenceListListener> qualityPair = new Pair<>(qualityItem, (quality, key) -> {
                    Preferences.setInt(applicationContext, key, quality);
                    reload();
                });
                preferenceListDialog.setValue(qualityPair);
                break;
        }
    }

    void logout() {
        // Reloads afterwards so the account section is built again from accountUseCase.
        accountUseCase.logout();
        reload();
    }

    /**
     * LiveData keeps its last value, so an observer that attaches later receives the most recent
     * dialog request.
     */
    LiveData<Pair<PreferenceItem, PreferenceListDialog.PreferenceListListener>> preferenceListDialog() {
        return preferenceListDialog;
    }

    void reload() {
        reloadSignal.onNext(Any.INSTANCE);
    }

    LiveData<Cursor> settingsItems() {
        return settingsItems;
    }

    void toggleMulticastPreference() {
        boolean enable = Preferences.getBoolean(applicationContext, "multicast_streams");
        // This is the same flag showMulticastFiltering reads to choose its message. The channels
        // URI is updated and the list rebuilt so the multicast label follows the new value.
        Preferences.setBoolean(applicationContext, "multicast_streams", !enable);
        Uri uri = TvContentProviderContract.channels();
        loader.update(uri, null, null);
        reload();
    }

    LiveData<UserPlaylistItem> userPlaylistDialog() {
        return userPlaylistDialog;
    }
}
