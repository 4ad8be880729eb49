/*
 * Shows the settings screen as a list whose rows come from SettingsViewModel as a cursor,
 * delivered through LiveData and drawn by SettingsAdapter. On a click, the fragment reads the
 * row's type column back into a Type. It then calls the view model, opens a dialog, or passes the
 * action to an outside SettingFragmentListener. The view model also asks for dialogs through
 * LiveData, which this fragment observes and shows. After a successful PIN login or a local
 * toggle, the fragment asks the view model to rebuild the list.
 */
package ru.cn.tv.stb.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.cn.domain.Preferences;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.PreferenceListDialog;
import ru.cn.tv.UdpProxyDialog;
import ru.cn.tv.playlists.PlaylistActionDialog;
import ru.cn.tv.playlists.UserPlaylistAddEditDialog;
import ru.cn.tv.stb.login.PinAuthorizationDialog;
import ru.onlain.tv.mobile.moe.R;

public class SettingFragment extends ListFragment {

    /**
     * Row kinds. The view model stores the constant itself in the cursor's type column, and
     * getItemType turns its text back with valueOf, so the constant names link row building to
     * click handling.
     */
    enum Type {
        DISABLE_PIN,
        CHANGE_PIN,
        RENEW_PIN,
        DISABLE_PORNO,
        ADD_PLAYLIST,
        PLAYLIST,
        ADVANCED_PLAYBACK,
        CACHING_LEVEL,
        QUALITY_LEVEL,
        SCALING_LEVEL,
        MULTICAST,
        UDP_PROXY,
        TECHNICAL_INFO,
        LOGIN,
        ACCOUNT,
        LOGOUT
    }

    /**
     * Receives the PIN and adult-content actions this fragment does not handle itself. It may be
     * unset, so each of its four calls is null-checked.
     */
    public interface SettingFragmentListener {

        void disablePinClicked();

        void changePinClicked();

        void renewPinClicked();

        void disablePornoCat();
    }

    private SettingsAdapter adapter;
    private SettingFragmentListener listener;
    private SettingsViewModel viewModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 17 is the request code used for the PIN login dialog
        if (requestCode == 17) {
            // Only a successful login rebuilds the list, so the account section is built again
            // from the new account state.
            if (resultCode == Activity.RESULT_OK) {
                reloadData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModels.get(this, SettingsViewModel.class);
        // changeCursor swaps in each newly built cursor and closes the previous one. LiveData
        // delivers only once the fragment is started, which is after onViewCreated has created the
        // adapter used here.
        viewModel.settingsItems().observe(this, cursor -> adapter.changeCursor(cursor));
        // The pair carries the preference to edit and the listener that stores the choice; a null
        // value shows nothing.
        viewModel.preferenceListDialog().observe(this, pair -> {
            if (pair != null) {
                showListDialog(pair.first, pair.second);
            }
        });
        viewModel.userPlaylistDialog().observe(this, this::showEditUserPlaylistDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_7f0c00a5, null);
    }

    private Type getItemType(int position) {
        Cursor item = (Cursor) adapter.getItem(position);
        // MatrixCursor returns the stored Type's name through toString, and valueOf maps it back.
        // Header rows hold null here, but SettingsAdapter marks them disabled, so they never reach
        // a click.
        String typeLetters = item.getString(item.getColumnIndex("type"));
        return Type.valueOf(typeLetters);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clears the checked state so the tapped row is not left highlighted.
        getListView().setItemChecked(position, false);

        Type type = getItemType(position);

        switch (type) {
            case DISABLE_PORNO:
                // Flips the stored flag, then reloads so the row label reflects the new value
                // before the listener is told.
                boolean disabled = Preferences.getBoolean(getContext(), "porno_disabled");
                Preferences.setBoolean(getContext(), "porno_disabled", !disabled);
                reloadData();
                if (listener != null) {
                    listener.disablePornoCat();
                }
                break;

            case DISABLE_PIN:
                if (listener != null) {
                    listener.disablePinClicked();
                }
                break;

            case CHANGE_PIN:
                if (listener != null) {
                    listener.changePinClicked();
                }
                break;

            case RENEW_PIN:
                if (listener != null) {
                    listener.renewPinClicked();
                }
                break;

            case PLAYLIST:
                // The view model looks up this same position in its own copy of the cursor, which
                // is the one the adapter shows, so the positions line up.
                viewModel.itemClicked(Type.PLAYLIST, position);
                break;

            case ADD_PLAYLIST:
                UserPlaylistAddEditDialog.newInstance().show(getChildFragmentManager(), null);
                break;

            case SCALING_LEVEL:
                viewModel.itemClicked(Type.SCALING_LEVEL, position);
                break;

            case ADVANCED_PLAYBACK:
                viewModel.itemClicked(Type.ADVANCED_PLAYBACK, position);
                break;

            case CACHING_LEVEL:
                viewModel.itemClicked(Type.CACHING_LEVEL, position);
                break;

            case QUALITY_LEVEL:
                viewModel.itemClicked(Type.QUALITY_LEVEL, position);
                break;

            case MULTICAST:
                showMulticastFiltering();
                break;

            case UDP_PROXY:
                showUdpxyDialog();
                break;

            case TECHNICAL_INFO:
                showTechnicalInfo();
                break;

            case LOGIN:
                showPinLogin();
                break;

            case LOGOUT:
                viewModel.logout();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with no cursor; rows arrive from the settingsItems observer. The three layouts
        // serve enabled rows, disabled rows and group headers, in the constructor order
        // SettingsAdapter expects.
        adapter = new SettingsAdapter(
            getActivity(), null,
            R.layout.layout_7f0c00a7,
            R.layout.layout_7f0c00a6,
            R.layout.layout_7f0c0098
        );
        getListView().setAdapter(adapter);
    }

    private void showEditUserPlaylistDialog(UserPlaylistItem item) {
        PlaylistActionDialog dialog = PlaylistActionDialog.newInstance(item.playlistId, item.title, item.location);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    private void showListDialog(PreferenceItem item, PreferenceListDialog.PreferenceListListener listener) {
        PreferenceListDialog dialog = PreferenceListDialog.newInstance(
            getString(item.titleId), item.key, getResources().getStringArray(item.optionsArrayId));
        dialog.setListener(listener);
        dialog.show(getFragmentManager(), "dialog");
    }

    private void showMulticastFiltering() {
        int message = Preferences.getBoolean(getContext(), "multicast_streams")
                ? R.string.string_7f0f01d4 : R.string.string_7f0f01d3;

        new AlertDialog.Builder(getActivity())
            .setMessage(message)
            .setPositiveButton(R.string.string_7f0f004a, (dialog, which) -> {
                viewModel.toggleMulticastPreference();
            }).setNegativeButton(R.string.string_7f0f004b, null)
            .setCancelable(true)
            .show();
    }

    private void showPinLogin() {
        PinAuthorizationDialog dialog = new PinAuthorizationDialog();
        // Targeting this fragment with request code 17 routes the dialog's result to
        // onActivityResult.
        dialog.setTargetFragment(this, 17);
        dialog.show(getFragmentManager(), "dialog");
    }

    private void showTechnicalInfo() {
        // Opens an external link through whichever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_contact")));
    }

    private void showUdpxyDialog() {
        UdpProxyDialog dialog = new UdpProxyDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Only signals the view model; the new list arrives later through the settingsItems observer,
     * not as a return value.
     */
    public void reloadData() {
        viewModel.reload();
    }

    public void setSettingFragmentListener(SettingFragmentListener listener) {
        this.listener = listener;
    }
}
