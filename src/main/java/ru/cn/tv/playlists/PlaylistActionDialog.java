/*
 * Shows a two-button alert for one playlist whose id, title and location travel in the fragment
 * arguments: the positive button opens UserPlaylistAddEditDialog prefilled with those three
 * values, and the negative button asks PlaylistActionViewModel to remove the playlist by its
 * location.
 */
package ru.cn.tv.playlists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public class PlaylistActionDialog extends DialogFragment {
    private PlaylistActionViewModel viewModel;

    /**
     * The keys written here are read back in onCreateDialog, and they match the keys
     * UserPlaylistAddEditDialog.newInstance writes, so the values pass on unchanged.
     */
    public static PlaylistActionDialog newInstance(long playlistId, String title, String location) {
        PlaylistActionDialog dialog = new PlaylistActionDialog();

        Bundle arguments = new Bundle();
        arguments.putLong("playlistId", playlistId);
        arguments.putString("title", title);
        arguments.putString("location", location);

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Obtained here, not in a click handler, so it is already set before either button can be
        // pressed.
        viewModel = ViewModels.get(this, PlaylistActionViewModel.class);
        final Bundle arguments = getArguments();

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.string_7f0f01fd)
                .setTitle(R.string.string_7f0f0202)
                .setPositiveButton(R.string.string_7f0f002c, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserPlaylistAddEditDialog.newInstance(
                                arguments.getLong("playlistId"),
                                arguments.getString("title"),
                                arguments.getString("location")
                        ).show(getFragmentManager(), null);
                    }
                })
                .setNegativeButton(R.string.string_7f0f002b, (dialog, which) -> {
                    // Removal is keyed by location alone; the id and title are not used on this
                    // path.
                    String location = arguments.getString("location");
                    viewModel.removePlaylist(location);
                })
                .create();
    }
}
