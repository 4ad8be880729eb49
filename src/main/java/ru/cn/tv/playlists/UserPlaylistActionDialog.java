/*
 * Offers the actions for one user playlist as a tappable list inside an alert, with a cancel
 * button that only closes it. The list rows and ChannelActionsItemClickListener match by position:
 * row 0 opens UserPlaylistAddEditDialog with the playlist's id, title and location, and row 1
 * passes the location to UserPlaylistActionViewModel.removePlaylist.
 */
package ru.cn.tv.playlists;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public class UserPlaylistActionDialog extends DialogFragment {

    /**
     * These keys differ from the plain "title" and "location" keys used by PlaylistActionDialog
     * and UserPlaylistAddEditDialog, so these arguments must be read back through these constants.
     */
    private static String KEY_PLAYLIST_ID = "playlistId";
    private static String KEY_PLAYLIST_TITLE = "playlistTitle";
    private static String KEY_PLAYLIST_LOCATION = "playlistLocation";

    private UserPlaylistActionViewModel viewModel;

    public static UserPlaylistActionDialog newInstance(long playlistId, String title, String location) {
        UserPlaylistActionDialog dialog = new UserPlaylistActionDialog();

        Bundle arguments = new Bundle();
        arguments.putLong(KEY_PLAYLIST_ID, playlistId);
        arguments.putString(KEY_PLAYLIST_TITLE, title);
        arguments.putString(KEY_PLAYLIST_LOCATION, location);

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        viewModel = ViewModels.get(this, UserPlaylistActionViewModel.class);

        // The order of these two strings fixes the indices handled in
        // ChannelActionsItemClickListener.onClick; reordering them would swap edit and remove.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.string_7f0f002c),
                getString(R.string.string_7f0f002b)
        });

        // Read once here and copied into the listener, so every later click uses the values
        // captured when the dialog was built.
        long playlistId = getArguments().getLong(KEY_PLAYLIST_ID);
        String title = getArguments().getString(KEY_PLAYLIST_TITLE);
        String location = getArguments().getString(KEY_PLAYLIST_LOCATION);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.string_7f0f0202)
                .setAdapter(adapter, new ChannelActionsItemClickListener(playlistId, title, location))
                .setNegativeButton(R.string.string_7f0f004b, null)
                .create();

        return dialog;
    }

    /**
     * Holds the playlist values so the click handler never reads the arguments; it is an inner
     * class because it uses the dialog's viewModel and fragment manager.
     */
    private class ChannelActionsItemClickListener implements DialogInterface.OnClickListener {
        private final long playlistId;
        private final String title;
        private final String location;

        private ChannelActionsItemClickListener(long playlistId, String title, String location) {
            this.playlistId = playlistId;
            this.title = title;
            this.location = location;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any index other than 0 or 1 matches no case and does nothing.
            switch (which) {
                case 0:
                    UserPlaylistAddEditDialog.newInstance(playlistId, title, location)
                            .show(getFragmentManager(), null);
                    break;
                case 1:
                    viewModel.removePlaylist(location);
                    break;
            }
        }
    }
}
