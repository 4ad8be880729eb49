/*
 * Runs the full-screen set-top-box TV screen: a player fragment with overlay panels (category
 * menu, channel list, calendar and schedule, collections, billing web view, settings, track list,
 * volume, channel-number readout) that remote keys, touch and pointer motion open and close. Keys
 * pass through dispatchKeyEvent first and, if not consumed, onKeyDown; each list's OnKeyListener
 * moves focus between neighbouring panels. One Handler runs delayed messages that hide panels and
 * submit a typed channel number, so each show call cancels and reposts its own message. Switching
 * by number, to the next channel or to the last channel runs through CursorLoaders whose results
 * start playback in onLoadFinished and are then destroyed.
 */
package ru.cn.tv.stb;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import ru.cn.ad.DorvolioAds;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.googlepush.ApplicationRegistrar;
import ru.cn.api.provider.NotificationIdsStorage;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.domain.KidsObject;
import ru.cn.domain.LastChannel;
import ru.cn.domain.PinCode;
import ru.cn.domain.Preferences;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.domain.tv.CurrentCategory;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.peersay.RemoteCommandReceiver;
import ru.cn.peersay.controllers.DialogsRemoteController;
import ru.cn.peersay.controllers.PlayContentController;
import ru.cn.peersay.controllers.PlayerRemoteController;
import ru.cn.tv.FullScreenActivity;
import ru.cn.tv.WebviewFragment;
import ru.cn.tv.billing.BillingFragment;
import ru.cn.tv.billing.BillingListener;
import ru.cn.tv.errors.ErrorDialog;
import ru.cn.tv.mobile.Routable;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.cn.tv.player.controller.PlayerController;
import ru.cn.tv.player.controller.StbNextTelecastView;
import ru.cn.tv.player.controller.StbPlayerController;
import ru.cn.tv.player.controller.StbPlayerRelatedPanel;
import ru.cn.tv.player.controller.StbPlayerSettingsPanel;
import ru.cn.tv.player.controller.TracksAdapter;
import ru.cn.tv.stb.calendar.CalendarFragment;
import ru.cn.tv.stb.categories.CategoryFragment;
import ru.cn.tv.stb.channels.ChannelsFragment;
import ru.cn.tv.stb.collections.CollectionsFragment;
import ru.cn.tv.stb.informing.InformingFragment;
import ru.cn.tv.stb.parental.PasswordDialog;
import ru.cn.tv.stb.parental.PasswordDialogPresenter;
import ru.cn.tv.stb.parental.pincode.PinCodeDialogFragment;
import ru.cn.tv.stb.schedule.ScheduleFragment;
import ru.cn.tv.stb.settings.SettingFragment;
import ru.cn.utils.Utils;
import ru.cn.view.VolumeControl;
import ru.dorvolio.networkchange.NetworkChangeReceiver;
import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.base.FitMode;
import ru.dorvolio.player.base.TrackInfo;
import ru.onlain.tv.mobile.moe.R;

public class StbActivity extends FullScreenActivity implements Handler.Callback, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "StbActivity";
    /**
     * Keys for loader argument bundles. FAVOURITE, ALL, PORNO and INTERSECTION also travel as the
     * CursorLoader selection string, and the content provider decides what that selection means.
     */
    private static final String FAVOURITE = "favourite";
    private static final String SELECTION = "selection";
    private static final String NUMBER = "number";
    private static final String ALL = "all";
    private static final String PORNO = "porno";
    private static final String INTERSECTION = "intersections";
    /**
     * View modes handed to channelsFragment.setViewMode; viewModeByCategory maps categories onto
     * them, with the fav category mapping to MODE_LAST.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_LAST = 1;
    private static final int MODE_PORNO = 2;
    private static final int MODE_HD = 3;
    private static final int MODE_INTERSECTION = 4;

    /**
     * Message codes for the shared handler, dispatched in handleMessage; each is removed before
     * being re-sent, so at most one of each kind is pending from these call sites.
     */
    private static final int MSG_HIDE_CATEGORIES = 1;
    private static final int MSG_HIDE_VOLUME = 2;
    private static final int MSG_SEND_UP_NUMBER = 3;
    private static final int MSG_HIDE_TRACKS_WIDGET = 4;
    private static final int MSG_HIDE_CHANNEL_NUMBER = 5;
    /**
     * Delays in milliseconds. The category overlay hides 40 s after the last call to
     * delayHidingCategories, and dispatchKeyEvent makes that call on every key event, so it only
     * hides after 40 s without any key.
     */
    private static final int MSG_HIDE_CATEGORIES_DELAY = 40000;
    /**
     * After a typed digit the number is submitted 2000 ms later; after channel up/down it is
     * submitted after 650 ms, or 300 ms after the key is released.
     */
    private static final int MSG_HIDE_NUMBER_DELAY_ONE_DIGIT = 2000;
    private static final int MSG_HIDE_NUMBER_DELAY_SEVERAL_DIGITS = 650;
    private static final int MSG_HIDE_VOLUME_DELAY = 4000;
    private static final int MSG_HIDE_CHANNEL_NUMBER_DELAY = 10000;

    /**
     * Loader ids; onLoadFinished destroys each of these loaders once its result has been used.
     */
    private static final int LOADER_NEXT = 1;
    private static final int LOADER_PREV = 2;
    private static final int LOADER_BY_NUMBER = 3;
    private static final int LOADER_LAST_CHANNEL = 4;

    /**
     * Built in onCreate with this activity as its callback, so delayed messages arrive in
     * handleMessage on the main thread.
     */
    Handler handler;
    PinCode pinCode;

    /**
     * Mirrors the latest playing(state) callback; the F2/F3 track lists only open while it is
     * true, and tapping the screen or info keys read the controller rather than this flag.
     */
    private boolean isPlaying = false;
    /**
     * True between adStarted and adStopped. While set, channel up/down, digits, media keys, F4,
     * onKeyDown and remote next/previous are swallowed so the advertisement cannot be skipped by
     * switching.
     */
    private boolean playingAdvertisement = false;

    private TextView channelNumber;
    /**
     * True while digits are being typed: the first digit clears the readout before appending, and
     * the flag is cleared when the number is submitted or when a different channel's info loads.
     */
    private boolean startDigitInput = false;
    private View notificationView;

    private View categoryFragmentWrapper;
    private CategoryFragment categoryFragment;
    private ListView categoryFragmentList;
    /**
     * Which panel the category menu shows. It changes through the view model observer
     * (setCategory), digit input, channel keys and pointer motion, and
     * hideCurrentCategory/showCurrentCategory switch on it, so it must be updated between those
     * two calls.
     */
    CurrentCategory.Type currentCategory = CurrentCategory.Type.all;

    private View channelsFragmentWrapper;
    private ChannelsFragment channelsFragment;
    private ListView channelsFragmentList;
    /**
     * Set by the channel list's touch listener; while set, selecting an allowed channel that has a
     * schedule opens the schedule instead of playing.
     */
    private boolean channelsListTouched;

    private View calendarFragmentWrapper;
    private CalendarFragment calendarFragment;
    private ListView calendarFragmentList;

    private View scheduleFragmentWrapper;
    private ScheduleFragment scheduleFragment;
    private ListView scheduleFragmentList;

    private View collectionFragmentWrapper;
    private CollectionsFragment collectionsFragment;

    private View billingFragmentWrapper;
    private BillingFragment billingFragment;

    private InformingFragment informingFragment;

    /**
     * State of the PORNO category: 0 while the PIN check runs, 1 while the billing page is open to
     * create a PIN, 2 once the channel list is open. requestCategoryFocus and hideCurrentCategory
     * choose their action from it.
     */
    int currentPornoSubcategory = 0;

    private VolumeControl volumeControl;

    private StbPlayerController playerController;
    private StbNextTelecastView nextTelecastView;
    private SimplePlayerFragment simplePlayerFragment;
    private ITrackSelector audioTrackInfoProvider;
    private ITrackSelector subtitlesTrackProvider;

    private ListView trackListView;
    private View trackListViewWrapper;
    private TracksAdapter audioTrackInfoAdapter;
    private TracksAdapter subtitleTrackInfoAdapter;

    private SettingFragment settingFragment;

    private ListView settingFragmentList;

    private View settingsFragmentWrapper;

    /**
     * 1 while the billing page is open for a PIN action started from settings, 2 for the settings
     * list itself; requestCategoryFocus focuses the billing page for 1 and the settings list
     * otherwise.
     */
    private int currentSettingSubcategory = 2;

    private PlayerRemoteController remoteController;
    private PlayContentController remoteContentController;

    private StbViewModel stbViewModel;
    private LastChannel lastChannelPrefs;

    /**
     * Read once in onCreate; it picks the theme, the LastChannel storage, the denied-channel
     * dialog, the blocking hint and the age-change handling in onResume.
     */
    private boolean kidsMode;

    /**
     * Created lazily the first time the blocking hint is shown; it stays null outside kids mode,
     * so hideBlockingHint and the PROG_RED key check for null.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    // Category the current channel was started from
    private CurrentCategory.Type loadChannelFrom;

    /**
     * Related items come as TelecastItemCursor rows wrapped in a CursorWrapper, so the wrapped
     * cursor is unwrapped before reading paid state and ids. A paid item only shows the paid
     * dialog; any other item hides the controller and starts that telecast.
     */
    private StbPlayerRelatedPanel.Listener relatedPanelListener = new StbPlayerRelatedPanel.Listener() {
        @Override
        public void onItemSelected(long id, Cursor data) {
            TelecastItemCursor cursor = (TelecastItemCursor) ((CursorWrapper) data).getWrappedCursor();
            if (cursor.isPaid()) {
                showPaidDialog(cursor.getTitle());
            } else {
                playerController.hide();

                DorvolioTracker.setSessionParams(1, 0, id);
                long telecastId = cursor.getTelecastId();

                simplePlayerFragment.playTelecast(telecastId, true);
            }
        }
    };

    /**
     * Receives actions from the player's settings panel; zoom and fit changes go straight to the
     * player fragment, while volume swaps the controller for the volume overlay.
     */
    private StbPlayerSettingsPanel.Listener settingsPanelListener = new StbPlayerSettingsPanel.Listener() {
        @Override
        public void volume() {
            playerController.hide();
            showVolumeControl();
        }

        @Override
        public void zoomIn() {
            simplePlayerFragment.zoomIn();
        }

        @Override
        public void zoomOut() {
            simplePlayerFragment.zoomOut();
        }

        @Override
        public void fitModeChanged(FitMode fit) {
            simplePlayerFragment.setFitMode(fit);
        }

        @Override
        public void audioTracks() {
            // Acts as a toggle: an open track list is closed; a closed one only opens when the
            // provider exists and reports tracks, with the current track preselected.
            if (trackListViewWrapper.getVisibility() == View.GONE) {
                if (audioTrackInfoProvider != null && audioTrackInfoProvider.containsTracks()) {
                    audioTrackInfoAdapter.setSelectedPosition(audioTrackInfoProvider.getCurrentTrackIndex());
                    trackListView.setAdapter(audioTrackInfoAdapter);
                    trackListView.setSelection(audioTrackInfoProvider.getCurrentTrackIndex());
                    trackListViewWrapper.requestFocus();
                    showTrackWidget();
                }
            } else {
                hideTrackWidget();
            }
        }

        @Override
        public void subtitle() {
            if (trackListViewWrapper.getVisibility() == View.GONE) {
                if (subtitlesTrackProvider != null && subtitlesTrackProvider.containsTracks()) {
                    // When subtitles can be switched off, the adapter holds an extra row at
                    // position 0 added in playing(), so the current track index is shifted by one;
                    // track 0 becomes row 1.
                    int selected = subtitlesTrackProvider.getCurrentTrackIndex() + (subtitlesTrackProvider.deactivatable() ? 1 : 0);
                    subtitleTrackInfoAdapter.setSelectedPosition(selected);
                    trackListView.setAdapter(subtitleTrackInfoAdapter);
                    trackListView.setSelection(selected);
                    trackListViewWrapper.requestFocus();
                    showTrackWidget();
                }
            } else {
                hideTrackWidget();
            }
        }

    };
    /**
     * Player callbacks; this is where playback state, track lists, the channel-number readout,
     * last-channel storage and auto-advance are updated.
     */
    private SimplePlayerFragment.SimplePlayerFragmentListener simplePlayerFragmentListener = new SimplePlayerFragment.SimplePlayerFragmentListener() {
        // -1 until the first channel info arrives; compared with each new channel id so the number
        // readout only appears when the channel actually changes.
        long prevChannelId = -1;

        @Override
        public void videoSizeChanged(int width, int height) {}

        @Override
        public void playing(boolean state) {
            // On start of playback the controller is shown and new track adapters are built from
            // the current providers; each adapter gets a fresh name generator, so track numbering
            // starts again at 1.
            isPlaying = state;

            if (isPlaying) {
                showPlayerController();

                audioTrackInfoProvider = simplePlayerFragment.getAudioTrackInfoProvider();

                if (audioTrackInfoProvider != null && audioTrackInfoProvider.containsTracks()) {
                    playerController.showAudioTracks(true);
                    audioTrackInfoAdapter = new TracksAdapter(StbActivity.this, R.layout.layout_7f0c0085, audioTrackInfoProvider.getTracksName(getAudioTrackNameGenerator()));
                } else {
                    playerController.showAudioTracks(false);
                }

                subtitlesTrackProvider = simplePlayerFragment.getSubtitlesTrackProvider();

                if (subtitlesTrackProvider != null && subtitlesTrackProvider.containsTracks()) {
                    playerController.showSubtitles(true);
                    // subNames comes from the provider and gets a resource entry inserted at index
                    // 0 when subtitles can be disabled; the track list click listener treats that
                    // row 0 as the disable action.
                    List<String> subNames = subtitlesTrackProvider.getTracksName(getSubtitlesTrackNameGenerator());

                    if (subtitlesTrackProvider.deactivatable()) {
                        subNames.add(0, getString(R.string.string_7f0f0189));
                    }
                    subtitleTrackInfoAdapter = new TracksAdapter(StbActivity.this, R.layout.layout_7f0c0085, subNames);
                } else {
                    playerController.showSubtitles(false);
                }
            }
        }

        @Override
        public void onTelecastInfoLoaded(String channelName, String telecastName) {
            // While nothing plays, incoming info hides the controller instead of leaving it over a
            // stopped player.
            if (!isPlaying) {
                playerController.hide();
            }
        }

        @Override
        public void onChannelInfoLoaded(long channelId, String channelName, boolean isDenied, int channelNum, boolean playNext) {
            if (!isPlaying) {
                playerController.hide();
            }

            // Channels played from the PORNO or intersection lists are not saved as the last
            // channel, so startup never resumes on them.
            if (!simplePlayerFragment.isPornoChannelPlayed() && !simplePlayerFragment.isIntersectionChannelPlayed()) {
                lastChannelPrefs.saveLastChannel(channelId);
            }

            String channelIdString = String.valueOf(channelId);
            Log.d(TAG, "Channel info loaded for cn id " + channelIdString);

            // On a real channel change, a pending submission of a typed number is cancelled and
            // digit entry ends, then the new number is shown for 10 s.
            if (prevChannelId == -1 || prevChannelId != channelId) {
                handler.removeMessages(MSG_SEND_UP_NUMBER);
                startDigitInput = false;
                String channelNumString = String.valueOf(channelNum);
                channelNumber.setText(channelNumString);
                channelNumber.setVisibility(View.VISIBLE);

                handler.removeMessages(MSG_HIDE_CHANNEL_NUMBER);
                handler.sendEmptyMessageDelayed(MSG_HIDE_CHANNEL_NUMBER, MSG_HIDE_CHANNEL_NUMBER_DELAY);
            }

            prevChannelId = channelId;

            // playNext asks the next-channel loader for a replacement, limited to favourites when
            // the fav category is shown.
            if (playNext) {
                playNextChannel(currentCategory == CurrentCategory.Type.fav);
            }
        }

        @Override
        public void contractorChanged(long contractorId) {
        }

        // Overlays are closed while an advertisement runs; adStopped only clears the flag and
        // reopens nothing.
        @Override
        public void adStarted() {
            playerController.hide();
            hideCategories();
            playingAdvertisement = true;
        }

        @Override
        public void adStopped() {
            playingAdvertisement = false;
        }

        // Keeps the channel list highlight, the controller's channel, the blocked indicator and
        // the fit mode in step with the player after each switch.
        @Override
        public void channelChanged(long currentChannel) {
            playerController.hide();
            channelsFragment.setCurrentChannel(currentChannel);
            playerController.setChannel(currentChannel);
            playerController.showChannelBlocked(false);
            playerController.setFitMode(simplePlayerFragment.getFitMode());
        }

        @Override
        public void telecastChanged(long currentTelecast) {
            playerController.hide();

            // remoteContentController exists only when the remote receiver was found in onCreate,
            // so remote listeners hear of content changes only then.
            if (remoteContentController != null) {
                long currentChannel = simplePlayerFragment.getChannelId();
                remoteContentController.onContentChanged(StbActivity.this, currentChannel, currentTelecast);
            }
            stbViewModel.setTelecast(currentTelecast);

        }

        @Override
        public void minimize() {}

        @Override
        public void hasSchedule(boolean state) {
        }
    };


    /**
     * Right folds the menu and moves focus into the current category's panel; left first expands a
     * folded menu and, once expanded, hides the whole overlay.
     */
    private View.OnKeyListener categoryKeyListener = new ListKeyListener() {
        @Override
        protected boolean keyRight() {
            categoryFragment.setSelection(currentCategory);
            foldCategories();
            requestCategoryFocus();

            return true;
        }

        @Override
        protected boolean keyLeft() {
            if (categoryFragment.isFolded()) {
                categoryFragment.expand();
            } else {
                hideCategories();
            }

            return true;
        }
    };

    /**
     * A click on the folded menu expands it; clicks on an expanded menu do nothing here.
     */
    private CategoryFragment.CategoryFragmentListener categoryFragmentListener = new CategoryFragment.CategoryFragmentListener() {
        @Override
        public void itemClicked() {
            if (categoryFragment.isFolded()) {
                expandCategories();
            }
        }
    };

    /**
     * Up and down move the channel selection and refresh the informing panel for the newly
     * selected row; an open billing page is closed and its checked row cleared first.
     */
    private View.OnKeyListener channelsKeyListener = new ListKeyListener() {
        @Override
        protected boolean keyDown() {
            if (billingFragmentWrapper.getVisibility() == View.VISIBLE) {
                hideBilling();
                channelsFragmentList.setItemChecked(channelsFragmentList.getCheckedItemPosition(), false);
            }

            channelsFragment.selectNext();
            showInforming();
            return true;
        }

        @Override
        protected boolean keyUp() {
            if (billingFragmentWrapper.getVisibility() == View.VISIBLE) {
                hideBilling();
                channelsFragmentList.setItemChecked(channelsFragmentList.getCheckedItemPosition(), false);
            }

            channelsFragment.selectPrev();
            showInforming();
            return true;
        }

        @Override
        protected boolean keyLeft() {
            if (billingFragmentWrapper.getVisibility() == View.VISIBLE) {
                hideBilling();
                channelsFragmentList.setItemChecked(channelsFragmentList.getCheckedItemPosition(), false);
            }

            hideFragment(informingFragment);

            // Left closes the calendar and schedule when either is shown, otherwise it returns
            // focus to the expanded category menu.
            if (scheduleFragmentWrapper.isShown() || (calendarFragmentWrapper.isShown())) {
                hideCalendar();
            } else {
                expandCategories();
            }

            return true;
        }

        @Override
        protected boolean keyRight() {
            ChannelCursor cursor = (ChannelCursor) channelsFragmentList.getSelectedItem();
            openScheduleForChannel(cursor);

            // The informing panel stays up only for a denied channel that cannot be purchased; in
            // every other case the schedule or billing opened by openScheduleForChannel replaces
            // it.
            if (cursor != null && (!cursor.getIsDenied() || cursor.allowPurchase())) {
                hideFragment(informingFragment);
            }

            return true;
        }
    };

    /**
     * Runs both for list clicks and from openScheduleForChannel for denied channels.
     */
    private ChannelsFragment.ChannelsFragmentListener channelsFragmentListener = new ChannelsFragment.ChannelsFragmentListener() {
        @Override
        public void onChannelSelected(long cnId, boolean isDenied, long operatorId, boolean allowPurchase) {
            // A touch-driven selection first keeps the overlay alive and folds the menu; for an
            // allowed channel with a schedule it opens that schedule, clears the touch flag and
            // returns without playing.
            if (channelsListTouched) {
                delayHidingCategories();

                if (!categoryFragment.isFolded()) {
                    foldCategories();
                }
                if (!isDenied) {
                    ChannelCursor channel = (ChannelCursor) channelsFragmentList.getItemAtPosition(channelsFragment.getClickedPosition());
                    if (channel.getHasSchedule() == 1) {
                        openScheduleForChannel(channel);
                        channelsListTouched = false;
                        return;
                    }
                }
            }

            // Denied channels: the one already playing just closes the overlay; in kids mode a
            // dialog explains and reopens the channel list on dismiss; otherwise, for a positive
            // id whose purchase is allowed, the row is checked and billing opens for it.
            if (isDenied) {
                if (cnId == simplePlayerFragment.getChannelId() && isPlaying) {
                    hideCategories();
                } else if (kidsMode) {
                    Log.d(TAG, "onChannelSelected in kids mode cnId: " + cnId + " is denied");

                    new AlertDialog.Builder(StbActivity.this)
                            .setMessage(R.string.string_7f0f0192)
                            .setCancelable(true)
                            .setNegativeButton(R.string.string_7f0f0046, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    showCategories(true);
                                    showChannels();
                                }
                            })
                            .show();
                    playerController.hide();
                } else if (cnId > 0) {
                    Log.d(TAG, "onChannelSelected. cnId: " + cnId + " is denied");

                    if (allowPurchase) {
                        channelsFragment.setCurrentChannel(cnId);
                        channelsFragmentList.setItemChecked(channelsFragmentList.getSelectedItemPosition(), true);
                        showBilling(operatorId, cnId);
                        billingFragment.requestFocus();
                    }
                }
            } else {
                Log.d(TAG, "onChannelSelected. cnId: " + cnId);

                // Recording the category here lets channel up/down and numbered switching stay
                // inside the list the channel was started from.
                loadChannelFrom = currentCategory;

                DorvolioTracker.setSessionParams(0, 0);
                simplePlayerFragment.playChannel(cnId, true);
                showPlayerController();
            }
        }
    };

    private View.OnKeyListener calendarKeyListener = new ListKeyListener() {
        @Override
        protected boolean keyUp() {
            calendarFragment.selectPrev();
            return true;
        }

        @Override
        protected boolean keyDown() {
            calendarFragment.selectNext();
            return true;
        }

        // Left marks the selected date as checked and returns focus to the schedule list; with no
        // selected date it does nothing but still consumes the key.
        @Override
        protected boolean keyLeft() {
            Cursor item = (Cursor) calendarFragmentList.getSelectedItem();
            if (item != null) {
                calendarFragmentList.setItemChecked(item.getPosition(), true);
                scheduleFragmentList.requestFocus();
            }
            return true;
        }
    };

    /**
     * Moving through dates reloads the schedule for each date and postpones auto-hide, the same as
     * a click on the date.
     */
    private AdapterView.OnItemSelectedListener calendarItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            delayHidingCategories();
            Calendar calendar = calendarFragment.getDate(position);
            scheduleFragment.setDate(calendar);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * At the first or last schedule row, crossing into the neighbouring day takes one extra press:
     * the first press at the edge arms moveNextPrev and the next one switches the date; any press
     * away from the edges disarms it.
     */
    private View.OnKeyListener scheduleKeyListener = new ListKeyListener() {
        private boolean moveNextPrev = false;

        @Override
        protected boolean keyUp() {
            scheduleFragment.selectPrev();

            // Going back needs a checked date above 0; with date 0 or nothing checked (-1) there
            // is no earlier day, so the selection just stays at the top.
            if (scheduleFragmentList.getSelectedItemPosition() == 0) {
                int checkedItemPosition = calendarFragmentList.getCheckedItemPosition();

                if (checkedItemPosition > 0) {
                    if (moveNextPrev) {
                        switchToDate(checkedItemPosition - 1);
                        scheduleFragment.requestFocus(-1);
                    } else {
                        moveNextPrev = true;
                    }
                }
            } else {
                moveNextPrev = false;
            }
            return true;
        }

        @Override
        protected boolean keyDown() {
            scheduleFragment.selectNext();

            if (scheduleFragmentList.getSelectedItemPosition() == scheduleFragmentList.getCount() - 1) {
                int checkedItemPosition = calendarFragmentList.getCheckedItemPosition();

                // Going forward needs a checked date that is not the last one; -1 (nothing
                // checked) is excluded by the second test.
                if (checkedItemPosition < calendarFragmentList.getCount() - 1 && checkedItemPosition >= 0) {
                    if (!moveNextPrev) {
                        moveNextPrev = true;
                    } else {
                        switchToDate(checkedItemPosition + 1);
                        scheduleFragment.requestFocus(1);
                    }

                }
            } else {
                moveNextPrev = false;
            }
            return true;
        }

        // Right unchecks the current date so the calendar shows it as a plain selection and moves
        // focus to the calendar.
        @Override
        protected boolean keyRight() {
            scheduleFragment.selectPosition(scheduleFragmentList.getSelectedItemPosition());
            int checkedItemPosition = calendarFragmentList.getCheckedItemPosition();
            calendarFragmentList.setItemChecked(checkedItemPosition, false);
            calendarFragmentList.setSelection(checkedItemPosition);
            calendarFragmentList.requestFocus();
            return true;
        }

        @Override
        protected boolean keyLeft() {
            hideCalendar();
            channelsFragmentList.setItemChecked(channelsFragmentList.getCheckedItemPosition(), false);
            channelsFragmentList.requestFocus();
            return true;
        }

        // Loads the schedule for the given calendar row and marks, selects and scrolls to that row
        // so the calendar matches what the schedule shows.
        private void switchToDate(int dateIndex) {
            Calendar calendar = calendarFragment.getDate(dateIndex);

            scheduleFragment.setDate(calendar);
            calendarFragment.getListView().setSelection(dateIndex);
            calendarFragment.getListView().setItemChecked(dateIndex, true);
            calendarFragment.getListView().smoothScrollToPosition(dateIndex);
        }
    };

    /**
     * In the settings list only left is special; it hands focus back to the expanded category
     * menu.
     */
    private View.OnKeyListener settingOnKeyListener = new ListKeyListener() {
        @Override
        protected boolean keyLeft() {
            expandCategories();
            return true;
        }
    };

    /**
     * Handles clicks in the schedule; onOnAirClicked and the on-time branch both play the live
     * channel.
     */
    private ScheduleFragment.ScheduleItemClickListener scheduleItemClickListener = new ScheduleFragment.ScheduleItemClickListener() {
        @Override
        public void onOnAirClicked(long cnId) {
            playContent(0, cnId);
        }

        @Override
        public void onScheduleItemClicked(long tcId, ScheduleItemCursor cursor) {

            long now = System.currentTimeMillis();
            // Start times are compared in seconds: with now/1000 = 1600, start time 1000 and
            // duration 3600, timeFromBegin is 600 and the item is running; a start time of 2000
            // gives -400, a future item.
            long timeFromBegin = now / 1000 - cursor.getTime();

            final long cnId = cursor.getChannelId();

            // Finished items stay available only when they have records
            boolean isAvailable = !(timeFromBegin > cursor.getDuration()) || cursor.hasRecords();

            if (isAvailable) {

                // Future items are never played; they only get a notification scheduled, and only
                // when the launcher is installed and kids mode is off.
                boolean isFutureItem = timeFromBegin < 0;

                if (isFutureItem) {

                    if (Utils.isLauncherInstalled() && !kidsMode) {
                        NotificationIdsStorage.scheduleNotification(StbActivity.this, cursor);
                    }

                } else if (cursor.isOnTime(now)) {
                    // Checked in order: running now plays live, denied shows the paid dialog,
                    // recorded plays the telecast; a past item failing all three does nothing.
                    playContent(0, cnId);
                } else if (cursor.isDenied()) {
                    showPaidDialog(cursor.getTitle());
                } else if (cursor.hasRecords()) {
                    playContent(cursor.getTelecastId(), cursor.getChannelId());
                }
            }
        }

        // tcId 0 means live playback of the channel, and only that branch records loadChannelFrom;
        // telecast playback leaves it as it was.
        private void playContent(long tcId, long cnId) {
            DorvolioTracker.setSessionParams(0, 0);
            if (tcId > 0) {
                simplePlayerFragment.playTelecast(tcId, true);
            } else {
                simplePlayerFragment.playChannel(cnId, true);
                loadChannelFrom = currentCategory;
            }
            hideCategories();
            showPlayerController();
        }
    };

    private SettingFragment.SettingFragmentListener settingFragmentListener = new SettingFragment.SettingFragmentListener() {
        @Override
        public void changePinClicked() {
            changePin();
        }

        @Override
        public void renewPinClicked() {
            renewPin();
        }

        @Override
        public void disablePinClicked() {
            disablePin();
        }

        // After the PORNO category is disabled from settings, the menu reloads with settings
        // selected and folded so focus stays on settings.
        @Override
        public void disablePornoCat() {
            categoryFragment.categoryReload(CurrentCategory.Type.setting);
            categoryFragment.fold();
            categoryFragment.setSelection(CurrentCategory.Type.setting);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // the kids or normal style.
        kidsMode = KidsObject.isKidsMode(this);
        if (kidsMode) {
            Log.d(TAG, "kids theme");
            setTheme(R.style.style_7f100009);
        } else {
            Log.d(TAG, "normal stb theme");
            setTheme(R.style.style_7f10000a);
        }

        // The screen's view models share one chosen category; App binds none when TV mode comes
        // after start (Utils.changeToTVMode).
        stbViewModel = ViewModels.get(this, StbViewModel.class, module -> {
            module.bind(Routable.class).toInstance(to -> StbActivity.this.startActivity(
                to.getIntent()));
            module.bind(CurrentCategory.class).singletonInScope();
            return null;
        });

        // super.onCreate runs after the view model is obtained, and the layout is set before any
        // findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_7f0c0099);
        // Init Dorvolio ads
        DorvolioAds.preload(getApplicationContext());

        ApplicationRegistrar.registerIfNeeded(getApplicationContext());

        // The handler must exist before anything that posts delayed messages, including the
        // startup playback below.
        handler = new Handler(this);

        // Kids mode keeps its own last-channel storage, so the two modes resume different
        // channels.
        lastChannelPrefs = new LastChannel(StbActivity.this, kidsMode);

        // Related rubric pairs go to the player controller, and category changes go through
        // setCategory, which ignores a repeat of the current type.
        stbViewModel.relatedRubric().observe(this, pair -> setRelatedRubric((Rubric) pair.first, (Cursor) pair.second));
        stbViewModel.category().observe(this, type -> setCategory(type));
        pinCode = stbViewModel.pinCode();


        notificationView = findViewById(R.id.id_7f0901af);

        nextTelecastView = findViewById(R.id.id_7f09019f);
        // Choosing from the next-telecast card plays that telecast through selectMedia with its
        // denied flag.
        nextTelecastView.setListener(new StbNextTelecastView.Listener() {
            @Override
            public void playNextTelecast(long telecastId, boolean isDenied) {
                simplePlayerFragment.selectMedia(telecastId, isDenied);
            }
        });

        playerController = findViewById(R.id.id_7f0901dd);
        playerController.setSettingsListener(settingsPanelListener);
        playerController.setRelatedListener(relatedPanelListener);
        playerController.setBlockedContentListener(blockedContentListener);

        // When playback completes, the next telecast is offered as a card if there is one,
        // otherwise the same channel is restarted live.
        playerController.setCompletionBehaviour(new PlayerController.CompletionBehaviour() {
            @Override
            public void onCompleted(Telecast next) {
                playerController.hide();

                if (next != null) {
                    nextTelecastView.show(next);
                } else {
                    DorvolioTracker.setSessionParams(DorvolioTracker.getViewFrom(), 1);
                    simplePlayerFragment.playChannel(simplePlayerFragment.getChannelId(), true);
                }
            }
        });

        // The fragments come from the inflated layout by id and are wired here; later code assumes
        // they are all non-null.
        simplePlayerFragment = (SimplePlayerFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f0901de);
        simplePlayerFragment.setListener(simplePlayerFragmentListener);
        simplePlayerFragment.setMediaController(playerController);

        playerController.setFitMode(simplePlayerFragment.getFitMode());

        categoryFragmentWrapper = findViewById(R.id.id_7f090073);
        categoryFragmentWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categoryFragment.isFolded()) {
                    expandCategories();
                }
            }
        });
        categoryFragment = (CategoryFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f090072);
        categoryFragment.setListener(categoryFragmentListener);
        categoryFragmentList = categoryFragment.getListView();
        categoryFragmentList.setOnKeyListener(categoryKeyListener);
        // When the category list gains focus while collections are showing, the menu expands so
        // the collection entry can be seen.
        categoryFragmentList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && collectionFragmentWrapper.isShown()) {
                    expandCategories();
                }
            }
        });

        channelsFragmentWrapper = findViewById(R.id.id_7f09007f);
        channelsFragment = (ChannelsFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f09007e);
        channelsFragment.setListener(channelsFragmentListener);
        channelsFragmentList = channelsFragment.getListView();
        channelsFragmentList.setOnKeyListener(channelsKeyListener);
        // Returning false lets the list handle the touch normally; the listener only raises the
        // flag read by onChannelSelected.
        channelsFragmentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                channelsListTouched = true;
                return false;
            }
        });

        calendarFragmentWrapper = findViewById(R.id.id_7f09005c);
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f09005b);
        calendarFragmentList = calendarFragment.getListView();
        calendarFragmentList.setOnItemSelectedListener(calendarItemSelectedListener);
        calendarFragmentList.setOnKeyListener(calendarKeyListener);
        // A click on a date behaves like selecting it: postpone auto-hide and load that date's
        // schedule.
        calendarFragmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                delayHidingCategories();
                Calendar calendar = calendarFragment.getDate(position);
                scheduleFragment.setDate(calendar);
            }
        });

        scheduleFragmentWrapper = findViewById(R.id.id_7f090217);
        scheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f090216);
        scheduleFragment.setListener(scheduleItemClickListener);
        scheduleFragmentList = scheduleFragment.getListView();
        scheduleFragmentList.setOnKeyListener(scheduleKeyListener);

        collectionFragmentWrapper = findViewById(R.id.id_7f09008c);
        collectionsFragment = (CollectionsFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f09008b);
        collectionsFragment.setCollectionListener(new CollectionsFragment.CollectionListener() {
            @Override
            public void onClick(long id, Cursor data) {
                TelecastItemCursor cursor = (TelecastItemCursor) ((CursorWrapper) data).getWrappedCursor();

                if (cursor.isPaid()) {
                    showPaidDialog(cursor.getTitle());
                } else {
                    hideCategories();

                    DorvolioTracker.setSessionParams(1, 0, id);
                    long telecastId = cursor.getTelecastId();

                    simplePlayerFragment.playTelecast(telecastId, true);
                }
            }

            @Override
            public void onScroll() {
                showCollections();
            }
        });

        billingFragmentWrapper = findViewById(R.id.id_7f090046);
        billingFragment = (BillingFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f090045);
        // These are the redirect URLs the PIN flows pass through checkPinAuthorization;
        // registering them lets handleUrl act on them.
        billingFragment.addHandledUrl("http://close/");
        billingFragment.addHandledUrl("http://closedisableenterpin/");
        billingFragment.addHandledUrl("http://closerenewpinfromsetting/");
        billingFragment.addHandledUrl("http://closepinfrombilling/");
        billingFragment.setListener(new WebviewFragment.WebviewFragmentListener() {
            @Override
            public void onPageFinishLoading(WebView webView) {
            }

            @Override
            public void onError(int error, String description) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void handleUrl(String url) {
                // Each close URL hides billing; the PIN ones then continue the flow that opened
                // billing: create, disable or renew.
                if (url.equals("http://close/")) {
                    hideBilling();
                }

                if (url.equals("http://closepinfrombilling/")) {
                    hideBilling();
                    pinAuthorizedForCreate();
                }

                if (url.equals("http://closedisableenterpin/")) {
                    hideBilling();
                    pinAuthorizedForDisable();
                }

                if (url.equals("http://closerenewpinfromsetting/")) {
                    hideBilling();
                    pinAuthorizedForRenew();
                }
            }
        });

        // BillingListener is given hideBilling as its close action.
        billingFragment.setListener(new BillingListener(billingFragment, this::hideBilling));

        // When the billing web view loses focus, focus returns to where the user came from: the
        // channel list if it is visible, otherwise the expanded menu.
        billingFragment.getView().findViewById(R.id.webView).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (channelsFragmentWrapper.getVisibility() == View.VISIBLE) {
                        channelsFragmentList.setItemChecked(channelsFragmentList.getCheckedItemPosition(), false);
                        hideBilling();
                        // Focus is requested on a later loop pass, after the focus change now in
                        // progress has finished, and only if the list is still visible then.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (channelsFragmentWrapper.getVisibility() == View.VISIBLE) {
                                    channelsFragmentList.requestFocus();
                                }
                            }
                        });
                    } else {
                        expandCategories();
                    }
                    // Asks the channels provider for an update with selection "contractor" and the
                    // menu's contractor id as its argument; what gets updated is left to the
                    // provider.
                    long contractor = categoryFragment.getContractorId();
                    String contractorString = String.valueOf(contractor);

                    getContentResolver().update(
                            TvContentProviderContract.channels(),
                            null,                        // The contentValues to update
                            "contractor",
                            new String[]{contractorString}
                    );
                }
            }
        });

        informingFragment = (InformingFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f090121);
        // The informing panel starts hidden and is shown only for denied channels by
        // showInforming.
        hideFragment(informingFragment);

        settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.id_7f090241);
        settingsFragmentWrapper = findViewById(R.id.id_7f090242);
        settingFragmentList = settingFragment.getListView();
        settingFragmentList.setOnKeyListener(settingOnKeyListener);
        settingFragment.setSettingFragmentListener(settingFragmentListener);

        volumeControl = findViewById(R.id.id_7f0902af);
        // Each volume change shows the overlay again and restarts its 4 s hide timer.
        volumeControl.setListener(new VolumeControl.VolumeControlListener() {
            @Override
            public void change() {
                showVolumeControl();
            }
        });

        channelNumber = findViewById(R.id.id_7f09007a);
        trackListViewWrapper = findViewById(R.id.id_7f090299);
        trackListView = findViewById(R.id.id_7f090297);
        // The adapter decides which provider to update. A click closes the list afterwards.
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getAdapter().equals(audioTrackInfoAdapter)) {
                    audioTrackInfoProvider.selectItem(position);
                    audioTrackInfoAdapter.setSelectedPosition(position);
                } else if (parent.getAdapter().equals(subtitleTrackInfoAdapter)) {

                    // With a disable row, position 0 switches subtitles off and later rows map to
                    // position - 1; for rows [off, Track 1, Track 2], clicking row 2 selects track
                    // index 1.
                    if (subtitlesTrackProvider.deactivatable()) {

                        if (position == 0) {
                            subtitlesTrackProvider.disable();
                        } else {
                            subtitlesTrackProvider.selectItem(position - 1);
                        }
                    } else {
                        subtitlesTrackProvider.selectItem(position);
                    }

                    subtitleTrackInfoAdapter.setSelectedPosition(position);
                }

                hideTrackWidget();
            }
        });

        // Moving through the list calls showTrackWidget again, which restarts the list's 10 s hide
        // timer.
        trackListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showTrackWidget();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Remote controllers are attached only when the receiver is installed; onDestroy detaches
        // them again.
        if (RemoteCommandReceiver.isPeersayInstalled(this)) {
            remoteController = new PlayerRemoteController();
            simplePlayerFragment.setRemoteController(remoteController);

            remoteContentController = new PlayContentController();
            remoteContentController.setListener(new PlayContentController.Listener() {
                @Override
                public void onStop() {
                    simplePlayerFragment.stop();
                    finish();
                }

                @Override
                public void onPrevious() {
                    if (playingAdvertisement) return;
                    playerController.prevMedia();
                }

                @Override
                public void onNext() {
                    if (playingAdvertisement) return;
                    playerController.nextMedia();
                }
            });

            RemoteCommandReceiver.attachController(remoteController);
            RemoteCommandReceiver.attachController(remoteContentController);
            RemoteCommandReceiver.attachController(DialogsRemoteController.sharedInstance());
        }

        // A playback intent takes priority. Otherwise, only on a fresh start (no saved state), the
        // stored last channel resumes; after a kids age change, or with nothing stored, the value
        // is 0 and the next-channel loader picks a channel.
        if (!handleIntent(getIntent()) && savedInstanceState == null) {
            long lastChannel = KidsObject.isAgeChanged() ? 0 : lastChannelPrefs.getLastChannel();
            DorvolioTracker.setSessionParams(0, 2);
            if (lastChannel == 0L){
                playNextChannel(currentCategory == CurrentCategory.Type.fav);
            } else {
                playLastChannel();
            }
        }
        toggleFullScreen();
    }

    /**
     * Returns false when the intent carries neither id, so callers can fall back to their own
     * choice.
     */
    private boolean handleIntent(Intent intent) {
        long telecastId = intent.getLongExtra("telecastId", 0);
        // "channelId" wins over "cnId"; an intent holding only cnId = 5 plays channel 5, and a
        // positive telecastId beats both.
        long channelId = intent.getLongExtra("channelId", intent.getLongExtra("cnId", 0));

        if (channelId == 0L && telecastId == 0L) {
            return false;
        }

        if (telecastId > 0) {
            DorvolioTracker.setSessionParams(11, 0);
            simplePlayerFragment.playTelecast(telecastId, true);
        } else if (channelId != 0) {
            DorvolioTracker.setSessionParams(11, 0);
            simplePlayerFragment.playChannel(channelId, true);
        }

        return true;
    }

    /**
     * Opens the change dialog only when a PIN exists; without one it does nothing.
     */
    private void changePin() {
        pinCode.getPinCode(new PinCode.PinCodeCheckCallbacks() {
            @Override
            public void userPinCodeExist() {
                showPinCodeDialog(PinCodeDialogFragment.DialogType.changePin,
                        null);
            }

            @Override
            public void userPinCodeNotExists() {
            }
        });
    }

    /**
     * Continues after billing returns the create-PIN URL: a new PIN is made and shown, the user
     * may change it, and every button path ends in showPornoChannels.
     */
    private void pinAuthorizedForCreate() {
        currentPornoSubcategory = 0;
        pinCode.createPin(new PinCode.PinOperationCallbacks() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                showPinCodeDialog(PinCodeDialogFragment.DialogType.showPin, new PinCodeDialogFragment.PinCodeDialogCallbacks() {
                    @Override
                    public void noButtonClick() {
                        showPinCodeDialog(PinCodeDialogFragment.DialogType.changePin, new PinCodeDialogFragment.PinCodeDialogCallbacks() {
                            @Override
                            public void noButtonClick() {
                                showPornoChannels();
                            }

                            @Override
                            public void okButtonClickWithValidData() {
                                showPornoChannels();
                            }
                        });
                    }

                    @Override
                    public void okButtonClickWithValidData() {
                        showPornoChannels();
                    }
                });
            }
        });
    }

    /**
     * Dialogs are tagged by type, so a request while a dialog of the same type is showing is
     * dropped and its callbacks never run. callbacks may be null.
     */
    final void showPinCodeDialog(PinCodeDialogFragment.DialogType dialogType, final PinCodeDialogFragment.PinCodeDialogCallbacks callbacks) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag(dialogType.toString());
        if (fr != null)
            return;
        PinCodeDialogFragment fragment = new PinCodeDialogFragment();
        fragment.setPinCodeDialogListener(new PinCodeDialogFragment.PinCodeDialogListener() {
            @Override
            public void noButtonClick() {
                if (callbacks != null)
                    callbacks.noButtonClick();
            }

            @Override
            public void okButtonClickDataValid() {
                if (callbacks != null)
                    callbacks.okButtonClickWithValidData();
            }
        });
        fragment.setDialogType(dialogType);
        fragment.show(fm, dialogType.toString());
    }

    /**
     * Marks settings as being in billing so focus goes to the billing page, and hides settings
     * only if billing actually opened.
     */
    private void renewPin() {
        currentSettingSubcategory = 1;
        Log.i(TAG, "Pin code not exists");
        if (checkPinAuthorization("http://closerenewpinfromsetting/")) {
            hideSetting();
        }
    }

    /**
     * Continues after billing returns the renew URL: settings reopen, a new PIN is created and
     * shown, and "no" leads to the change-PIN dialog.
     */
    private void pinAuthorizedForRenew() {
        currentSettingSubcategory = 2;
        showSettings();
        pinCode.createPin(new PinCode.PinOperationCallbacks() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                showPinCodeDialog(PinCodeDialogFragment.DialogType.showPin,
                        new PinCodeDialogFragment.PinCodeDialogCallbacks() {
                            @Override
                            public void noButtonClick() {
                                changePin();
                                settingFragmentList.requestFocus();
                            }

                            @Override
                            public void okButtonClickWithValidData() {
                                settingFragmentList.requestFocus();
                            }
                        });
            }
        });
    }

    /**
     * With a PIN, entering it correctly toggles the disabled flag, and "no" starts the renew path;
     * without a PIN, billing opens with the disable redirect.
     */
    private void disablePin() {
        pinCode.getPinCode(new PinCode.PinCodeCheckCallbacks() {
            @Override
            public void userPinCodeExist() {
                showPinCodeDialog(PinCodeDialogFragment.DialogType.enterPin, new PinCodeDialogFragment.PinCodeDialogCallbacks() {
                    @Override
                    public void noButtonClick() {
                        renewPin();
                    }

                    @Override
                    public void okButtonClickWithValidData() {
                        // The flag is flipped rather than set, so the same action both disables
                        // and re-enables the PIN check read by showPornoChannels.
                        boolean isDisabled = Preferences.getBoolean(StbActivity.this, "pin_disabled");
                        Preferences.setBoolean(StbActivity.this, "pin_disabled", !isDisabled);
                        settingFragment.reloadData();
                    }
                });
            }

            @Override
            public void userPinCodeNotExists() {
                currentSettingSubcategory = 1;
                Log.e(TAG, "Pin code not exists");
                if (checkPinAuthorization("http://closedisableenterpin/")) {
                    hideSetting();
                }
            }
        });
    }

    /**
     * Continues after billing returns the disable URL: the PIN is disabled through PinCode and the
     * local flag is flipped on success.
     */
    private void pinAuthorizedForDisable() {
        currentSettingSubcategory = 2;
        showSettings();

        pinCode.disablePin(new PinCode.PinOperationCallbacks() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                boolean isDisabled = Preferences.getBoolean(StbActivity.this, "pin_disabled");
                Preferences.setBoolean(StbActivity.this, "pin_disabled", !isDisabled);
                settingFragment.reloadData();
            }
        });
    }

    /**
     * The view model marks the channel blocked only after the password is accepted.
     */
    private void blockChannel(final long channelId) {
        PasswordDialog dialog = new PasswordDialog(this, new PasswordDialogPresenter.PasswordDialogListener() {
            @Override
            public void onPasswordAccepted() {
                stbViewModel.setBlocked(channelId, true);

                // The controller's blocked mark only changes when the blocked channel is the one
                // playing.
                if (simplePlayerFragment.getChannelId() == channelId) {
                    playerController.showChannelBlocked(true);
                }
            }

            @Override
            public void onForgotPassword() {
                ErrorDialog.create(StbActivity.this,
                        getResources().getText(R.string.string_7f0f0161),
                        getResources().getText(R.string.string_7f0f016d)
                ).show();
            }
        });

        dialog.show();
    }

    private void unblockChannel(long channelId) {
        stbViewModel.setBlocked(channelId, false);

        if (simplePlayerFragment.getChannelId() == channelId) {
            playerController.showChannelBlocked(false);
        }
    }

    /**
     * restartLoader runs a fresh query on every call instead of reusing an earlier result.
     */
    private void playLastChannel() {
        getSupportLoaderManager().restartLoader(LOADER_LAST_CHANNEL, null, this);
    }

    /**
     * Playback stops first, and the other channel loaders are destroyed so an older by-number,
     * previous or last-channel result cannot start a different channel after this one.
     */
    private void playNextChannel(boolean isFav) {
        if (simplePlayerFragment.isPlaying()) {
            simplePlayerFragment.stop();
        }

        LoaderManager loaderManager = getSupportLoaderManager();
        loaderManager.destroyLoader(LOADER_BY_NUMBER);
        loaderManager.destroyLoader(LOADER_PREV);
        loaderManager.destroyLoader(LOADER_LAST_CHANNEL);

        Bundle args = new Bundle();
        args.putBoolean(FAVOURITE, isFav);
        loaderManager.restartLoader(LOADER_NEXT, args, this);
    }

    /**
     * Plays the channel at a list number. Leaving a temporary PIN unlock while in the PORNO
     * category sets the PIN back to required.
     */
    private void switchChannel(int channelNum) {
        if (currentCategory == CurrentCategory.Type.porno &&
                pinCode.getStatus() == PinCode.Status.temporarilyDisable) {
            pinCode.setStatus(PinCode.Status.require);
        }

        String selection = null;

        // The number is looked up in the list the channel came from: with loadChannelFrom
        // intersections, number 7 queries selection "intersections"; any category other than
        // intersections or PORNO uses "all".
        if (loadChannelFrom == CurrentCategory.Type.intersections) {
            selection = INTERSECTION;
        } else if (loadChannelFrom == CurrentCategory.Type.porno) {
            selection = PORNO;
        } else {
            selection = ALL;
        }

        Bundle args = new Bundle();
        args.putInt(NUMBER, channelNum);
        args.putString(SELECTION, selection);
        getSupportLoaderManager().restartLoader(LOADER_BY_NUMBER, args, this);
    }

    /**
     * Returns false when no previous channel is stored (0 or less), so F4 then leaves the overlays
     * as they are.
     */
    private boolean playPreviousChannel() {
        long prevChannel = lastChannelPrefs.getPrevChannel();
        if (prevChannel > 0L) {
            simplePlayerFragment.playChannel(prevChannel, true);
            return true;
        }
        return false;
    }

    /**
     * Cancel and resend restarts the countdown, so the overlay hides 40 s after the latest call.
     */
    private void delayHidingCategories() {
        if (handler.hasMessages(MSG_HIDE_CATEGORIES)) {
            handler.removeMessages(MSG_HIDE_CATEGORIES);
        }

        handler.sendEmptyMessageDelayed(MSG_HIDE_CATEGORIES, MSG_HIDE_CATEGORIES_DELAY);
    }

    /**
     * Null or empty cursors and non-positive channel ids are ignored.
     */
    private void openScheduleForChannel(ChannelCursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }

        long cnId = cursor.getChannelId();
        boolean hasSchedule = cursor.getHasSchedule() == 1;
        boolean isDenied = cursor.getIsDenied();
        long contractor = cursor.getContractorId();
        boolean allowPurchase = cursor.allowPurchase();

        if (cnId <= 0) {
            return;
        }

        // For an allowed channel with a schedule, the row is checked and calendar and schedule
        // open; if it is the playing channel they open on the current telecast's date, otherwise
        // on the current date.
        if (hasSchedule && !isDenied) {
            channelsFragmentList.setItemChecked(cursor.getPosition(), true);
            Calendar calendar = null;
            long tcId = 0L;

            if (cnId == simplePlayerFragment.getChannelId()) {
                tcId = simplePlayerFragment.getCurrentTelecastId();
                calendar = simplePlayerFragment.getCurrentTelecastDate();
            }
            if (calendar == null) {
                calendar = Utils.getCalendar();
            }

            long territoryId = cursor.getTerritoryId();
            calendarFragment.setChannelId(cnId);
            calendarFragment.selectDate(calendar);
            calendarFragmentWrapper.setVisibility(View.VISIBLE);
            scheduleFragment.setChannelId(cnId, territoryId);
            scheduleFragment.setDate(calendar);
            scheduleFragment.setCurrentTelecast(tcId);
            scheduleFragmentWrapper.setVisibility(View.VISIBLE);
            scheduleFragment.requestFocus(0);
        } else if (isDenied) {
            // A denied channel goes the same way as selecting it (dialog or billing); an allowed
            // channel without a schedule gets nothing.
            channelsFragmentListener.onChannelSelected(cnId, isDenied, contractor, allowPurchase);
        }
    }

    private void hideCalendar() {
        calendarFragmentWrapper.setVisibility(View.GONE);
        scheduleFragmentWrapper.setVisibility(View.GONE);
    }

    /**
     * Returns true only when billing was opened and focused for PIN authorisation; without a
     * private office a dialog is shown and false returned, and callers then leave their panel
     * open.
     */
    final boolean checkPinAuthorization(String redirectUrl) {
        if (!categoryFragment.hasPrivateOffice()) {
            new AlertDialog.Builder(StbActivity.this)
                    .setMessage(R.string.string_7f0f0169)
                    .setCancelable(false)
                    .setNegativeButton(R.string.string_7f0f0046, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return false;
        }
        showBillingForPin(categoryFragment.getContractorId(), redirectUrl);
        billingFragment.requestFocus();
        return true;
    }

    /**
     * Builds names from a resource label plus a counter that advances on every call, null tracks
     * included; a second track with language "eng" becomes label + " 2 (eng)".
     */
    private ITrackSelector.TrackNameGenerator getAudioTrackNameGenerator() {

        return new ITrackSelector.TrackNameGenerator() {

            int count = 1;

            @Override
            public String getName(TrackInfo track) {
                String trackName = getString(R.string.string_7f0f01f2) + " " + count;
                count++;

                if (track == null) {
                    return trackName;
                }

                String language = track.language;

                // An empty language or "und" adds no suffix.
                if (!TextUtils.isEmpty(language) && !"und".equals(track.language)) {
                    trackName += " (" + language + ")";
                }

                return trackName;
            }
        };
    }

    /**
     * Same numbering as audio names, but the language is cleaned differently.
     */
    private ITrackSelector.TrackNameGenerator getSubtitlesTrackNameGenerator() {
        return new ITrackSelector.TrackNameGenerator() {
            int count = 1;

            @Override
            public String getName(TrackInfo track) {
                String trackName = getString(R.string.string_7f0f01f2) + " " + count;
                count++;

                if (track == null) {
                    return trackName;
                }

                // Every "und" substring is removed before the emptiness test, so "und" alone
                // yields no suffix.
                String language = track.language.replace("und", "");

                if (!language.isEmpty()) {
                    trackName += " (" + language + ")";
                }

                return trackName;
            }
        };
    }

    /**
     * Opens billing on the PIN authorisation page; redirectUrl is one of the close URLs registered
     * in onCreate.
     */
    private void showBillingForPin(long operatorId, String redirectUrl) {
        billingFragment.pinAuthorize(operatorId, redirectUrl);

        showBilling();
    }

    /**
     * A channel id of 0 (the one-argument overload) asks for operator-wide purchase options
     * instead of options for one channel.
     */
    private void showBilling(long operatorId, long cnId) {
        billingFragment.purchaseOptions(operatorId, cnId, 0L);

        showBilling();
    }

    private void showBilling(long operatorId) {
        billingFragment.purchaseOptions(operatorId, 0L, 0L);

        showBilling();
    }

    /**
     * Shared tail of the billing variants.
     */
    private void showBilling() {
        billingFragmentWrapper.setVisibility(View.VISIBLE);
        billingFragment.stopLoading();

        // The auto-hide message is cancelled so billing stays open until it is closed explicitly.
        if (handler.hasMessages(MSG_HIDE_CATEGORIES)) {
            handler.removeMessages(MSG_HIDE_CATEGORIES);
        }
    }

    /**
     * Does nothing when billing is already hidden.
     */
    private void hideBilling() {
        if (billingFragmentWrapper.getVisibility() == View.GONE) {
            return;
        }

        // Loading about:blank clears the page so the next showBilling does not start from the
        // previous content.
        billingFragment.stopLoading();
        billingFragment.load("about:blank", true);

        billingFragmentWrapper.setVisibility(View.GONE);
    }

    /**
     * Collapses the kids blocking hint if it was ever created.
     */
    private void hideBlockingHint() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A null rubric gives the controller id 0 and a null title with the telecasts cursor.
     */
    private void setRelatedRubric(Rubric rubric, Cursor telecasts) {
        String title = null;
        long id = 0L;

        if (rubric != null) {
            title = rubric.title;
            id = rubric.id;
        }

        playerController.setRelatedItems(id, title, telecasts);
    }

    /**
     * A repeat of the current type is ignored.
     */
    private void setCategory(CurrentCategory.Type type) {
        if (type == currentCategory) {
            return;
        }

        // The old panel is hidden while currentCategory still names it, because
        // hideCurrentCategory switches on that field.
        hideCurrentCategory();
        currentCategory = type;
        showCurrentCategory();
    }

    /**
     * Sees every key before the focused view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, even one consumed below, postpones hiding the category overlay.
        delayHidingCategories();

        int keyCode = event.getKeyCode();
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean isUp = event.getAction() == KeyEvent.ACTION_UP;
        boolean firstDown = isDown && event.getRepeatCount() == 0;

        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (playingAdvertisement) {
                    return true;
                }

                // Channel up/down first returns the list to the category the playing channel came
                // from, so stepping walks that list.
                if (isDown) {
                    if (currentCategory != loadChannelFrom) {
                        currentCategory = loadChannelFrom;
                        setViewMode();
                    }

                    long current = channelsFragment.getCurrentChannel();
                    int channelNumber = -1;

                    if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                        channelNumber = channelsFragment.switchToNextChannel(current);
                    } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        channelNumber = channelsFragment.switchToPrevChannel(current);
                    }

                    // -1 means there is no neighbour; stepping then falls back to the "all" list
                    // and sets the PIN back to required.
                    if (channelNumber > -1) {
                        hideCategories();
                        playerController.hide();

                        String channelNumberString = String.valueOf(channelNumber);
                        this.channelNumber.setText(channelNumberString);
                        this.channelNumber.setVisibility(View.VISIBLE);

                        // Switching is deferred: the number is shown now and submitted 650 ms
                        // later, and key-up reschedules it at 300 ms. Pressing up on channel 4
                        // shows 5, and switchChannel(5) runs 300 ms after release.
                        handler.removeMessages(MSG_SEND_UP_NUMBER);
                        handler.sendEmptyMessageDelayed(MSG_SEND_UP_NUMBER, MSG_HIDE_NUMBER_DELAY_SEVERAL_DIGITS);
                        handler.removeMessages(MSG_HIDE_CHANNEL_NUMBER);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_CHANNEL_NUMBER, MSG_HIDE_CHANNEL_NUMBER_DELAY);
                    } else {
                        loadChannelFrom = CurrentCategory.Type.all;
                        pinCode.setStatus(PinCode.Status.require);
                    }
                } else if (isUp) {
                    handler.removeMessages(MSG_SEND_UP_NUMBER);
                    handler.sendEmptyMessageDelayed(MSG_SEND_UP_NUMBER, 300);
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Media keys go to the controller only on key-down and are dropped during ads;
                // key-up falls through to the default handling.
                if (isDown) {
                    if (!playingAdvertisement) {
                        playerController.dispatchKeyEvent(event);
                        showPlayerController();
                    }
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0: {
                // Digits are consumed unless billing is visible, in which case they reach the web
                // page; repeats of a held key are ignored.
                if (billingFragmentWrapper.getVisibility() != View.VISIBLE) {
                    if (isDown && event.getRepeatCount() == 0) {
                        if (!playingAdvertisement) {
                            dispatchDigitKeyEvent(event);
                        }
                    }

                    return true;
                }
                break;
            }
            // F3 toggles the audio track list and F2 the subtitle list, only while playing; both
            // then fall through to the default handling.
            case KeyEvent.KEYCODE_F3:
                if (isDown && isPlaying) {
                    if (trackListViewWrapper.getVisibility() == View.GONE) {
                        if (audioTrackInfoProvider != null && audioTrackInfoProvider.containsTracks()) {
                            audioTrackInfoAdapter.setSelectedPosition(audioTrackInfoProvider.getCurrentTrackIndex());
                            trackListView.setAdapter(audioTrackInfoAdapter);
                            trackListView.setSelection(audioTrackInfoProvider.getCurrentTrackIndex());
                            trackListViewWrapper.requestFocus();
                            showTrackWidget();
                        }
                    } else {
                        hideTrackWidget();
                    }
                }
                break;
            case KeyEvent.KEYCODE_F2:
                if (isDown) {
                    if (isPlaying) {
                        if (trackListViewWrapper.getVisibility() == View.GONE) {
                            if (subtitlesTrackProvider != null && subtitlesTrackProvider.containsTracks()) {
                                subtitleTrackInfoAdapter.setSelectedPosition(subtitlesTrackProvider.getCurrentTrackIndex());
                                trackListView.setAdapter(subtitleTrackInfoAdapter);
                                trackListView.setSelection(subtitlesTrackProvider.getCurrentTrackIndex());
                                trackListViewWrapper.requestFocus();
                                showTrackWidget();
                            }
                        } else {
                            hideTrackWidget();
                        }
                    }
                }
                break;
            // F4 plays the previous channel and, when one exists, closes the menu and shows the
            // controller.
            case KeyEvent.KEYCODE_F4:
                if (isDown) {
                    if (!playingAdvertisement) {
                        if (playPreviousChannel()) {
                            hideCategories();
                            showPlayerController();
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_INFO:
                if (firstDown) {
                    if (playerController.isShown()) {
                        playerController.hide();
                    } else {
                        showPlayerController();
                    }
                }
                break;
            // PROG_BLUE toggles the favourite star through the controller, except on PORNO or
            // intersection channels.
            case KeyEvent.KEYCODE_PROG_BLUE:
                if (firstDown) {
                    if (!simplePlayerFragment.isPornoChannelPlayed() &&
                        !simplePlayerFragment.isIntersectionChannelPlayed()) {
                        showPlayerController();
                        playerController.performFavStarClick();
                    }
                }
                break;
            // Zoom and volume keys return their own handler's result without reaching the default
            // handling.
            case KeyEvent.KEYCODE_ZOOM_IN:
                return playerController.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return volumeControl.dispatchKeyEvent(event);

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                // Left/right while the next-telecast card is up only close the card; returning
                // false keeps the key from going further.
                if (nextTelecastView.getVisibility() == View.VISIBLE) {
                    nextTelecastView.hide();
                    return false;
                }

                return super.dispatchKeyEvent(event);

            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Each digit switches the list to "all", closes overlays and extends the typed number.
     */
    private void dispatchDigitKeyEvent(KeyEvent event) {
        if (!startDigitInput) {
            channelNumber.setText("");
            startDigitInput = true;
        }
        // Typed numbers always refer to positions in the "all" list, whatever category was shown
        // before.
        currentCategory = CurrentCategory.Type.all;
        loadChannelFrom = CurrentCategory.Type.all;
        setViewMode();

        playerController.hide();
        hideCategories();

        String digitString = (String) channelNumber.getText();

        String digit = String.valueOf(event.getNumber());
        digitString += digit;

        int childCnt = channelsFragmentList.getCount();

        // A number larger than the list's row count starts over with the new digit: with 120 rows,
        // typing 1, 2, 5 gives 12, then 125 > 120, so the readout shows 5.
        int number = Integer.parseInt(digitString);
        if (number > childCnt) {
            digitString = String.valueOf(event.getNumber());
            number = Integer.parseInt(digitString);
        }

        channelNumber.setText(digitString);
        channelNumber.setVisibility(View.VISIBLE);

        handler.removeMessages(MSG_SEND_UP_NUMBER);
        handler.sendEmptyMessageDelayed(MSG_SEND_UP_NUMBER, MSG_HIDE_NUMBER_DELAY_ONE_DIGIT);
        // The readout clears on the same 2 s schedule as the submission, so it disappears about
        // when the number is acted on.
        if (number == Integer.parseInt(channelNumber.getText().toString())) {
            handler.removeMessages(MSG_HIDE_CHANNEL_NUMBER);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CHANNEL_NUMBER, MSG_HIDE_NUMBER_DELAY_ONE_DIGIT);
        }
    }

    /**
     * Returns false for codes it does not know so the Handler reports them unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;

        switch (msg.what) {
            case MSG_HIDE_VOLUME:
                hideVolumeControl();
                break;
            // An empty readout submits nothing; digit entry ends either way.
            case MSG_SEND_UP_NUMBER:
                String number = (String) channelNumber.getText();
                if (!number.equals("")) {
                    switchChannel(Integer.parseInt(number));
                }
                startDigitInput = false;
                break;
            case MSG_HIDE_TRACKS_WIDGET:
                hideTrackWidget();
                break;
            case MSG_HIDE_CATEGORIES:
                hideCategories();
                break;
            case MSG_HIDE_CHANNEL_NUMBER:
                channelNumber.setText("");
                channelNumber.setVisibility(View.GONE);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * The menu closes when the volume appears, and each call restarts the 4 s hide timer.
     */
    private void showVolumeControl() {
        hideCategories();
        volumeControl.setVisibility(View.VISIBLE);

        if (handler.hasMessages(MSG_HIDE_VOLUME)) {
            handler.removeMessages(MSG_HIDE_VOLUME);
        }

        handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, MSG_HIDE_VOLUME_DELAY);
    }

    private void hideVolumeControl() {
        volumeControl.setVisibility(View.GONE);

        if (handler.hasMessages(MSG_HIDE_VOLUME)) {
            handler.removeMessages(MSG_HIDE_VOLUME);
        }
    }

    /**
     * The track list is closed first so it never overlaps the controller.
     */
    private void showPlayerController() {
        hideTrackWidget();
        playerController.show();
    }

    private void hideTrackWidget() {
        if (handler.hasMessages(MSG_HIDE_TRACKS_WIDGET)) {
            handler.removeMessages(MSG_HIDE_TRACKS_WIDGET);
        }

        trackListViewWrapper.setVisibility(View.GONE);
    }

    /**
     * Hides whatever the current category put on screen; it does not change currentCategory.
     */
    private void hideCurrentCategory() {
        switch (currentCategory) {
            case all:
            case hd:
            case fav:
            case intersections:
                hideChannels();
                break;
            // Leaving PORNO ends a temporary PIN unlock so the next visit asks again, and billing
            // is closed if it was opened for PIN creation.
            case porno:
                if (pinCode.getStatus() == PinCode.Status.temporarilyDisable) {
                    pinCode.setStatus(PinCode.Status.require);
                }
                hideChannels();
                if (currentPornoSubcategory == 1) {
                    hideBilling();
                }
                break;
            // Collections are scrolled back to the start before they hide.
            case collection:
                collectionsFragment.scrollToStartPosition();
                collectionFragmentWrapper.setVisibility(View.GONE);
                break;
            case billing:
                hideBilling();
                break;
            case setting:
                hideSetting();
                break;
        }
    }

    /**
     * Also cancels the pending auto-hide, since nothing is left for it to hide.
     */
    private void hideCategories() {
        hideCurrentCategory();
        categoryFragmentWrapper.setVisibility(View.GONE);

        if (handler.hasMessages(MSG_HIDE_CATEGORIES)) {
            handler.removeMessages(MSG_HIDE_CATEGORIES);
        }
    }

    /**
     * Categories without a channel list (collection, billing, setting) fall back to MODE_ALL.
     */
    private int viewModeByCategory(CurrentCategory.Type type) {
        int viewMode = MODE_ALL;

        switch (type) {
            case all:
                viewMode = MODE_ALL;
                break;
            case fav:
                viewMode = MODE_LAST;
                break;
            case hd:
                viewMode = MODE_HD;
                break;
            case porno:
                viewMode = MODE_PORNO;
                break;
            case intersections:
                viewMode = MODE_INTERSECTION;
                break;
        }

        return viewMode;
    }

    /**
     * A null category is treated as "all" before the mode is applied.
     */
    private void setViewMode() {
        if (currentCategory == null) {
            currentCategory = CurrentCategory.Type.all;
        }
        int viewMode = viewModeByCategory(currentCategory);
        channelsFragment.setViewMode(viewMode);
    }

    /**
     * The volume overlay always closes; selectCurrent false keeps whatever the menu has selected.
     */
    private void showCategories(boolean selectCurrent) {
        hideVolumeControl();
        if (selectCurrent) {
            categoryFragment.setSelection(currentCategory);
        }
        categoryFragmentWrapper.setVisibility(View.VISIBLE);
    }

    private void hideSetting() {
        settingsFragmentWrapper.setVisibility(View.GONE);
    }

    /**
     * Closes the channel list together with its calendar, schedule, informing panel and kids hint,
     * and clears the checked row.
     */
    final void hideChannels() {
        hideCalendar();

        // Billing stays only when the billing category itself is shown.
        if (currentCategory != CurrentCategory.Type.billing && billingFragmentWrapper.getVisibility() == View.VISIBLE) {
            hideBilling();
        }

        channelsFragmentList.setItemChecked(channelsFragmentList.getCheckedItemPosition(), false);
        channelsFragmentWrapper.setVisibility(View.GONE);
        hideFragment(informingFragment);
        hideBlockingHint();
    }

    /**
     * Channel categories apply their view mode before showing; PORNO goes through the PIN check;
     * billing opens purchase options for the menu's contractor.
     */
    private void showCurrentCategory() {
        switch (currentCategory) {
            case all:
            case hd:
            case fav:
            case intersections:
                setViewMode();
                showChannels();
                break;
            case porno:
                showPornoChannels();
                break;
            case collection:
                showCollections();
                break;
            case billing:
                showBilling(categoryFragment.getContractorId());
                break;
            case setting:
                showSettings();
                break;
        }
    }

    /**
     * Moves focus into the current category's panel after the menu folds.
     */
    private void requestCategoryFocus() {
        switch (currentCategory) {
            case all:
            case hd:
            case fav:
            case intersections:
                channelsFragmentList.requestFocus();
                showInforming();
                break;
            case porno:
                // Subcategory 0 reruns the PIN check, 2 focuses the unlocked list, and 1 focuses
                // billing if still open, otherwise reruns the check.
                if (currentPornoSubcategory == 0) {
                    showPornoChannels();
                } else if (currentPornoSubcategory == 2) {
                    channelsFragmentList.requestFocus();
                } else if (currentPornoSubcategory == 1) {
                    if (billingFragmentWrapper.isShown()) {
                        billingFragment.requestFocus();
                    } else {
                        showPornoChannels();
                    }
                }
                break;
            case collection:
                collectionsFragment.requestFocus();
                break;
            case billing:
                billingFragment.requestFocus();
                break;
            case setting:
                if (currentSettingSubcategory == 1) {
                    billingFragment.requestFocus();
                } else {
                    settingFragmentList.requestFocus();
                }
                break;
        }
    }

    /**
     * Any open schedule closes, the menu reloads and expands on the current category, and focus
     * returns to the category list.
     */
    private void expandCategories() {
        if (scheduleFragmentWrapper.isShown()) {
            hideCalendar();
        }
        categoryFragment.categoryReload(currentCategory);
        categoryFragment.expand();
        categoryFragment.setSelection(currentCategory);
        if (collectionFragmentWrapper.getVisibility() == View.VISIBLE) {
            showCategories(false);
            // With collections visible, the collection entry is reselected on a later loop pass,
            // after the setSelection call above.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    categoryFragment.setSelection(CurrentCategory.Type.collection);
                }
            });
        }
        categoryFragmentList.requestFocus();
    }

    private void foldCategories() {
        categoryFragment.categoryReload(currentCategory);
        categoryFragment.fold();
    }

    /**
     * Each reveal postpones auto-hide and asks the fragment to refresh if needed.
     */
    private void showCollections() {
        delayHidingCategories();
        collectionsFragment.updateIfNeeded();
        collectionFragmentWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The adult list opens once the PIN is entered (it stays open until the category is left) or
     * when the PIN is switched off; with no PIN yet, the private office is asked to allow one.
     */
    private void showPornoChannels() {
        // Any status other than require, such as temporarilyDisable after a correct PIN, or the
        // pin_disabled flag opens the list at once.
        if (pinCode.getStatus() != PinCode.Status.require || Preferences.getBoolean(this, "pin_disabled")) {
            currentPornoSubcategory = 2;
            showPornoChannelsPanel();
            return;
        }
        currentPornoSubcategory = 0;
        pinCode.getPinCode(new PinCode.PinCodeCheckCallbacks() {
            @Override
            public void userPinCodeExist() {
                showPinCodeDialog(PinCodeDialogFragment.DialogType.enterPin, new PinCodeDialogFragment.PinCodeDialogCallbacks() {
                    @Override
                    public void noButtonClick() {
                    }

                    @Override
                    public void okButtonClickWithValidData() {
                        // A correct PIN unlocks until the category is left, then re-entry takes
                        // the direct branch above.
                        pinCode.setStatus(PinCode.Status.temporarilyDisable);
                        showPornoChannels();
                    }
                });
            }

            @Override
            public void userPinCodeNotExists() {
                // With no PIN yet, state 1 is recorded before billing opens so focus and hiding
                // treat billing as part of this category.
                currentPornoSubcategory = 1;
                checkPinAuthorization("http://closepinfrombilling/");
            }
        });
    }

    /**
     * Shows the channel list in MODE_PORNO and focuses it.
     */
    final void showPornoChannelsPanel() {
        channelsFragment.setViewMode(MODE_PORNO);
        showChannels();
        channelsFragmentList.requestFocus();
    }

    /**
     * The list highlights the playing channel before it becomes visible, and auto-hide starts
     * counting.
     */
    private void showChannels() {
        channelsFragment.setCurrentChannel(simplePlayerFragment.getChannelId());
        channelsFragmentWrapper.setVisibility(View.VISIBLE);
        showInforming();
        delayHidingCategories();
        showBlockingHint();
    }

    /**
     * Shows the hint only in kids mode on the "all" list; the behaviour is looked up once and then
     * reused.
     */
    private void showBlockingHint() {
        if (kidsMode && currentCategory == CurrentCategory.Type.all) {
            if (bottomSheetBehavior == null) {
                bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.id_7f09004d));
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void showSettings() {
        settingsFragmentWrapper.setVisibility(View.VISIBLE);
        delayHidingCategories();
    }

    /**
     * The controller and menu close so the track list has focus alone.
     */
    private void showTrackWidget() {
        playerController.hide();
        hideCategories();
        trackListViewWrapper.setVisibility(View.VISIBLE);
        trackListView.requestFocus();

        if (handler.hasMessages(MSG_HIDE_TRACKS_WIDGET)) {
            handler.removeMessages(MSG_HIDE_TRACKS_WIDGET);
        }

        // The track list reuses the 10 s channel-number delay as its timeout.
        handler.sendEmptyMessageDelayed(MSG_HIDE_TRACKS_WIDGET, MSG_HIDE_CHANNEL_NUMBER_DELAY);
    }

    /**
     * Shows the informing panel with the contractor for a denied selected row and hides it
     * otherwise; with no selected row it leaves the panel as it is.
     */
    private void showInforming() {
        ChannelCursor cursor = (ChannelCursor) channelsFragmentList.getSelectedItem();
        if (cursor == null) {
            return;
        }

        boolean isDenied = cursor.getIsDenied();

        if (!isDenied) {
            hideFragment(informingFragment);
        } else {
            showFragment(informingFragment);
            informingFragment.setContractor(cursor.getContractorId());
        }
    }

    /**
     * Only sees keys not consumed by dispatchKeyEvent or the focused view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }

        // Only the first press counts, and nothing is handled during an advertisement.
        boolean firstDown = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
        if (!firstDown || playingAdvertisement) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up toggles the controller, but does not open it over the menu or a notification.
                if (playerController.isShown() && firstDown) {
                    playerController.hide();
                    return true;
                }
                if (!categoryFragmentWrapper.isShown() && !playerController.isShown() && !notificationView.isShown()) {
                    showPlayerController();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                // With nothing open, left/right opens the menu with the current category and
                // focuses the panel if the menu is folded, or the menu if it is expanded.
                if (!categoryFragmentWrapper.isShown() && !playerController.isShown()) {
                    showCategories(true);
                    showCurrentCategory();
                    if (categoryFragment.isFolded()) {
                        requestCategoryFocus();
                    } else {
                        expandCategories();
                    }
                    return true;
                }
                break;
            // PROG_RED blocks the selected channel only while the kids hint is expanded; with no
            // selection an error dialog appears instead.
            case KeyEvent.KEYCODE_PROG_RED:
                if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (channelsFragment.getSelectedItemPosition() > -1) {
                        blockChannel(channelsFragment.getSelectedItemId());
                        return true;
                    } else {
                        ErrorDialog.create(StbActivity.this,
                                getResources().getText(R.string.string_7f0f016c),
                                getResources().getText(R.string.string_7f0f016b)
                        ).show();
                    }
                }
                break;
            // Menu always opens the menu folded, with focus in the current category's panel.
            case KeyEvent.KEYCODE_MENU:
                playerController.hide();
                showCategories(true);
                showCurrentCategory();
                if (!categoryFragment.isFolded()) {
                    foldCategories();
                }
                requestCategoryFocus();
                return true;
            // Down, centre and enter show the controller only when nothing else is on screen.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (categoryFragmentWrapper.isShown() || playerController.isShown() || notificationView.isShown()) {
                    break;
                }
                showPlayerController();
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * The channel or telecast name is formatted into the dialog's message.
     */
    private void showPaidDialog(String channelName) {
        new AlertDialog.Builder(this).
                setTitle(R.string.string_7f0f0195).
                setMessage(getString(R.string.string_7f0f019a, channelName)).
                setPositiveButton(R.string.string_7f0f0046, null).
                show();
    }

    /**
     * commitAllowingStateLoss is used because these run from callbacks that may come after state
     * is saved, where a plain commit throws IllegalStateException.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.show(fragment);
        trx.commitAllowingStateLoss();
    }

    private void hideFragment(Fragment fragment) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.hide(fragment);
        trx.commitAllowingStateLoss();
    }

    /**
     * The favourite flag in args selects FAVOURITE; the by-number loader replaces that with its
     * own SELECTION string. An unknown id throws.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = null;
        if (args != null && args.getBoolean(FAVOURITE)) {
            selection = FAVOURITE;
        }

        Uri contentUri = null;
        String ageFilter;
        switch (id) {
            case LOADER_BY_NUMBER:
                int channelNum = 0;
                if (args != null) {
                    channelNum = args.getInt(NUMBER);
                }
                ageFilter = KidsObject.getAgeFilterIsNeed(this);
                contentUri = TvContentProviderContract.channelByNumberUri(channelNum, ageFilter);
                if (args != null) {
                    selection = args.getString(SELECTION);
                }
                break;
            case LOADER_NEXT:
                ageFilter = KidsObject.getAgeFilterIsNeed(this);
                // Next and previous are relative to the channel the player holds when the loader
                // is created.
                contentUri = TvContentProviderContract.nextChannelUri(simplePlayerFragment.getChannelId(), ageFilter);
                break;
            case LOADER_PREV:
                ageFilter = KidsObject.getAgeFilterIsNeed(this);
                contentUri = TvContentProviderContract.prevChannelUri(simplePlayerFragment.getChannelId(), ageFilter);
                break;
            case LOADER_LAST_CHANNEL:
                ageFilter = KidsObject.getAgeFilterIsNeed(this);
                contentUri = TvContentProviderContract.lastChannelUri(ageFilter);
                break;
            default:
                throw new IllegalArgumentException("No uri for loader " + id);
        }

        return new CursorLoader(this, contentUri, null, selection, null, null);
    }

    /**
     * Plays the channel from each loader result, then destroys the loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        // An empty next or previous result plays nothing.
        if (id == LOADER_NEXT || id == LOADER_PREV) {
            if (data.getCount() > 0) {
                ChannelCursor cursor = (ChannelCursor) ((CursorWrapper) data).getWrappedCursor();
                cursor.moveToFirst();
                long channelId = cursor.getChannelId();
                DorvolioTracker.setSessionParams(0, 0);
                simplePlayerFragment.playChannel(channelId, true);

                data.close();
            }

            // A result plays its channel once. Its loader is dropped so that the next onStart does
            // not deliver it again over what plays by then.
            getSupportLoaderManager().destroyLoader(id);
            return;
        }

        if (id == LOADER_BY_NUMBER) {
            // A denied channel is still handed to the player, but the controller is hidden for it.
            if (data != null && data.getCount() > 0) {
                ChannelCursor cursor = (ChannelCursor) ((CursorWrapper) data).getWrappedCursor();
                cursor.moveToFirst();
                long cnId = cursor.getChannelId();
                boolean denied = cursor.getIsDenied();
                if (cnId != 0) {
                    DorvolioTracker.setSessionParams(0, 0);
                    simplePlayerFragment.playChannel(cnId, true);
                    if (denied) {
                        playerController.hide();
                    }
                }

                data.close();
            } else {
                // No channel at that number: a toast appears and the list goes back to the
                // category the playing channel came from.
                Toast toast = Toast.makeText(getApplicationContext(), R.string.string_7f0f0087, Toast.LENGTH_SHORT);
                toast.show();
                currentCategory = loadChannelFrom;
                setViewMode();
            }

            getSupportLoaderManager().destroyLoader(id);
            return;
        }

        if (id == LOADER_LAST_CHANNEL) {
            if (data.getCount() > 0) {
                data.moveToFirst();
                // The last-channel result is read from its "cn_id" column without unwrapping.
                long channelId = data.getLong(data.getColumnIndex("cn_id"));

                DorvolioTracker.setSessionParams(0, 0);
                simplePlayerFragment.playChannel(channelId, true);

                data.close();
            }
            getSupportLoaderManager().destroyLoader(id);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Plays from the new intent's ids; unlike onCreate, an intent without ids changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Undoes what onResume set up and clears PIN state.
     */
    @Override
    protected void onPause() {
        NetworkChangeReceiver.INSTANCE.unregister(this);
        pinCode.resetState();
        // A pending number submission is dropped so it cannot switch channels after the screen
        // comes back.
        if (handler.hasMessages(MSG_SEND_UP_NUMBER)) {
            handler.removeMessages(MSG_SEND_UP_NUMBER);
        }

        super.onPause();
    }

    /**
     * Each tap closes the topmost of controller, track list and volume; with none showing it opens
     * the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (playerController.isShowing()) {
                playerController.hide();
            } else if (trackListView.isShown()) {
                hideTrackWidget();
            } else if (volumeControl.isShown()) {
                hideVolumeControl();
            } else {
                showPlayerController();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Every overlay starts hidden, and expandCategories leaves the menu expanded for the next
     * opening.
     */
    @Override
    protected void onResume() {
        expandCategories();
        NetworkChangeReceiver.INSTANCE.register(this);
        categoryFragmentWrapper.setVisibility(View.GONE);
        billingFragmentWrapper.setVisibility(View.GONE);
        channelsFragmentWrapper.setVisibility(View.GONE);
        scheduleFragmentWrapper.setVisibility(View.GONE);
        settingsFragmentWrapper.setVisibility(View.GONE);

        simplePlayerFragment.resetPositionIfNeeded();
        simplePlayerFragment.play();

        super.onResume();

        // After a kids age change, playback moves to channel 1 and the previous channel is
        // forgotten so F4 cannot return to it.
        if (kidsMode && KidsObject.isAgeChanged()) {
            switchChannel(1);
            lastChannelPrefs.clearPrevChannel();
            KidsObject.setAgeChanged(false);
        }

        // When the kids time limit ends, the screen finishes.
        KidsObject.setKidsModeListener(new KidsObject.KidsModeListener() {
            @Override
            public void onTimeLimitEnd() {
                finish();
            }
        });
    }

    /**
     * The blocked button's activated state marks the playing channel as blocked, so a click
     * unblocks it; otherwise a click starts the password dialog to block it.
     */
    private View.OnClickListener blockedContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isActivated()) {
                unblockChannel(simplePlayerFragment.getChannelId());
            } else {
                blockChannel(simplePlayerFragment.getChannelId());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nextTelecastView.hide();
        detachPeerSayControllers();
    }

    /**
     * Detaches the remote controllers attached in onCreate and clears their links back to this
     * screen; the shared dialogs controller is detached even when the others were never created.
     */
    private void detachPeerSayControllers() {
        if (remoteContentController != null) {
            RemoteCommandReceiver.detachController(remoteContentController);
            remoteContentController.setListener(null);
            remoteContentController = null;
        }

        if (remoteController != null) {
            RemoteCommandReceiver.detachController(remoteController);
            remoteController.setPlayer(null);
            remoteController = null;
        }

        RemoteCommandReceiver.detachController(DialogsRemoteController.sharedInstance());
    }

    /**
     * Pointer motion not used elsewhere is offered to the volume overlay first.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean result = super.onGenericMotionEvent(event);

        if (!result && volumeControl.isShown()) {
            result = volumeControl.onGenericMotionEvent(event);
        }

        // A pointer within 20 pixels of the left edge opens the menu folded over the current
        // category, unless the menu or controller is shown or an ad plays.
        if (!result && event.getAxisValue(MotionEvent.AXIS_X) < 20) {
            if (categoryFragmentWrapper.isShown() || playerController.isShown()) {
                return false;
            }

            if (playingAdvertisement) {
                return false;
            }
            if (currentCategory == CurrentCategory.Type.collection) {
                showCollections();
            } else {
                // Billing and settings have no channel list, so they are replaced by "all" before
                // the list is shown.
                if (currentCategory == CurrentCategory.Type.billing || currentCategory == CurrentCategory.Type.setting) {
                    currentCategory = CurrentCategory.Type.all;
                    setViewMode();
                }
                showChannels();
            }
            foldCategories();
            showCategories(true);
        }

        return result;
    }

    /**
     * Back closes one layer at a time: volume, billing, track list, next card, controller,
     * collections, menu; only with nothing open does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (volumeControl.isShown()) {
            hideVolumeControl();
            return;
        }

        if (billingFragmentWrapper.getVisibility() == View.VISIBLE) {
            // A focused billing page first steps back through its own history.
            if (billingFragment.isFocused() && billingFragment.goBack()) {
                return;
            }

            if (currentCategory == CurrentCategory.Type.billing) {
                hideCategories();
            } else {
                // Billing opened from a PIN flow inside another category closes and that
                // category's panel returns.
                currentSettingSubcategory = 2;
                hideBilling();
                showCurrentCategory();
            }

            return;
        }

        if (currentCategory == CurrentCategory.Type.setting) {
            currentSettingSubcategory = 2;
        }

        if (trackListViewWrapper.getVisibility() == View.VISIBLE) {
            hideTrackWidget();
            return;
        }

        if (nextTelecastView.getVisibility() == View.VISIBLE) {
            nextTelecastView.hide();
            return;
        }

        if (playerController.isShown()) {
            playerController.hide();
            return;
        }

        // With collections open and focus away from the menu, back returns to the expanded menu
        // instead of closing everything.
        if (collectionFragmentWrapper.getVisibility() == View.VISIBLE && !categoryFragmentList.isFocused()) {
            showCategories(true);
            expandCategories();
            return;
        }

        if (categoryFragmentWrapper.getVisibility() == View.VISIBLE) {
            hideCategories();
            return;
        }

        super.onBackPressed();
    }
}
