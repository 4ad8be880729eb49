/*
 * Lets the user add a new playlist or retitle an existing one, checking the entered location in
 * the background before writing to the TV content provider. onCreateDialog picks the mode from the
 * arguments: a non-empty location means edit, with the location field locked, and a missing one
 * means new. onStart replaces the positive button's handler and wires the keyboard Done action, so
 * savePlaylist runs instead of the dialog closing. savePlaylist requires both fields to be
 * non-blank and starts CheckPlaylistTask, which loads the playlist, inserts or updates the row and
 * returns a failure code that onPostExecute turns into an error dialog.
 */
package ru.cn.tv.playlists;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.cn.api.BaseAPI;
import ru.cn.api.iptv.IptvLoader;
import ru.cn.api.iptv.M3UParserException;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.tv.errors.ErrorDialog;
import ru.onlain.tv.mobile.moe.R;

public class UserPlaylistAddEditDialog extends DialogFragment {
    /**
     * newPlaylist inserts a row, and editplaylist updates the title of the row with the given
     * location; doInBackground treats any value other than newPlaylist as edit.
     */
    enum DialogTypes {newPlaylist, editplaylist}

    private EditText locationEditText;
    private EditText titleEditText;
    private View progress;
    private Button positiveButton;
    /**
     * Set in onCreateDialog, then read by onStart and by the background task.
     */
    private DialogTypes currentDialogType;

    /**
     * Returns null on success or a short code on failure: "format", "playlist", "parse", "net", or
     * "line:" followed by a number.
     */
    class CheckPlaylistTask extends AsyncTask<String, Void, String> {
        private String title;
        private String location;

        public CheckPlaylistTask(String title, String location) {
            this.title = title;
            this.location = location;
        }

        @Override
        protected String doInBackground(String... urls) {
            // With no activity there is no content resolver to write to; the null result is
            // ignored here because onPostExecute also exits early.
            if (getActivity() == null)
                return null;

            try {
                Uri testUri = Uri.parse(location);
                if (testUri == null || !testUri.isAbsolute() || !testUri.isHierarchical())
                    return "format";

                // The loaded channels are not kept; the call works as a check, and any exception
                // it throws skips the database write and is mapped to a code by the catch blocks
                // below.
                IptvLoader.getUserChannels(location);
                boolean success;

                if (currentDialogType == DialogTypes.newPlaylist)
                    success = addNewPlaylist(title, location);
                else
                    success = editPlaylist(location, title);

                if (!success)
                    return "playlist";
            } catch (M3UParserException e) {
                e.printStackTrace();
                // Carries the parser's line number so onPostExecute can show it.
                return "line:" + e.line;
            } catch (BaseAPI.ParseException e) {
                e.printStackTrace();
                return "parse";
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception, including one from the insert or update, is reported as a
                // network error.
                return "net";
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Skips the UI changes when the fragment is no longer attached.
            if (getActivity() == null)
                return;

            progress.setVisibility(View.VISIBLE);
            titleEditText.setEnabled(false);
            locationEditText.setEnabled(false);
            positiveButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null)
                return;

            // The controls disabled in onPreExecute are re-enabled before the result is examined.
            positiveButton.setEnabled(true);
            locationEditText.setEnabled(true);
            locationEditText.requestFocus();
            titleEditText.setEnabled(true);
            progress.setVisibility(View.GONE);

            String errorText = null;
            if (result != null) {
                if (result.equals("net")) {
                    errorText = getString(R.string.string_7f0f0209);
                } else if (result.equals("parse")) {
                    errorText = getString(R.string.string_7f0f0207);
                } else if (result.equals("playlist")) {
                    errorText = getString(R.string.string_7f0f020a);
                } else if (result.startsWith("line")) {
                    // The "line:" prefix is five characters, so substring(5) leaves the number;
                    // "line:12" is shown as 13 because one is added before formatting.
                    int line = Integer.parseInt(result.substring(5));
                    errorText = String.format(getString(R.string.string_7f0f0208), line + 1);
                } else if (result.equals("format")) {
                    errorText = getString(R.string.string_7f0f020b);
                } else {
                    errorText = getString(R.string.string_7f0f0205);
                }
            }

            // On error the dialog stays open so the entered values remain; it is dismissed only
            // when the result is null.
            if (errorText != null) {
                ErrorDialog.create(getActivity(), errorText).show();
            } else {
                dismiss();
            }
        }
    }

    private boolean addNewPlaylist(String title, String location) {
        ContentValues values = new ContentValues();
        values.put(TvContentProviderContract.PlaylistColumn.title.toString(), title);
        values.put(TvContentProviderContract.PlaylistColumn.location.toString(), location);
        // Rows added here always get contractor_id 0 and priority 0; a null Uri from insert counts
        // as failure and becomes the "playlist" code.
        values.put(TvContentProviderContract.PlaylistColumn.contractor_id.toString(), 0);
        values.put(TvContentProviderContract.PlaylistColumn.priority.toString(), 0);
        Uri playlistUri = TvContentProviderContract.playlistUri();
        return getActivity().getContentResolver().insert(playlistUri, values) != null;
    }

    private boolean editPlaylist(String location, String title) {
        ContentValues values = new ContentValues();
        values.put(TvContentProviderContract.PlaylistColumn.title.toString(), title);
        Uri playlistUri = TvContentProviderContract.playlistUri();
        // Only the title column is changed, and the location is passed as the selection argument.
        // Success requires at least one updated row; otherwise the task returns "playlist".
        return getActivity().getContentResolver().update(playlistUri, values, "location", new String[]{location}) > 0;
    }

    /**
     * Empty arguments hold no location, so onCreateDialog opens the dialog in new-playlist mode.
     */
    public static UserPlaylistAddEditDialog newInstance() {
        UserPlaylistAddEditDialog f = new UserPlaylistAddEditDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    public static UserPlaylistAddEditDialog newInstance(long playlistId, String title, String location) {
        UserPlaylistAddEditDialog dialog = new UserPlaylistAddEditDialog();

        Bundle arguments = new Bundle();
        arguments.putLong("playlistId", playlistId);
        arguments.putString("title", title);
        arguments.putString("location", location);

        dialog.setArguments(arguments);
        return dialog;
    }

    private void savePlaylist() {
        // Trimming makes input of only spaces count as empty.
        String title = titleEditText.getText().toString().trim();
        String location = locationEditText.getText().toString().trim();

        if (!title.isEmpty() && !location.isEmpty()) {
            new CheckPlaylistTask(title, location).execute();
        } else {
            // When both fields are blank, only the title is cleared and focused; the location
            // field is handled only once the title is filled.
            if (title.isEmpty()) {
                titleEditText.setText("");
                titleEditText.requestFocus();
            } else {
                locationEditText.setText("");
                locationEditText.requestFocus();
            }

            ErrorDialog.create(getActivity(), getResources().getText(R.string.string_7f0f00ca)).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_7f0c00d8, null);
        titleEditText = (EditText) layout.findViewById(R.id.id_7f09028b);
        locationEditText = (EditText) layout.findViewById(R.id.id_7f090144);
        locationEditText.setSelection(locationEditText.getText().length());
        progress = layout.findViewById(R.id.id_7f0901f2);
        String dialogTitle = null;
        Bundle arguments = getArguments();
        // Edit mode locks the location field, since the update is matched on the location and a
        // changed value would select a different row.
        if (arguments != null) {
            String location = arguments.getString("location");
            if (location != null && location.length() > 0) {
                currentDialogType = DialogTypes.editplaylist;
                dialogTitle = getString(R.string.string_7f0f0203);
                locationEditText.setEnabled((false));
                String title = arguments.getString("title");
                locationEditText.setText(location);
                titleEditText.setText(title);
            }
        }
        if (arguments == null || arguments.getString("location") == null) {
            currentDialogType = DialogTypes.newPlaylist;
            dialogTitle = getString(R.string.string_7f0f0201);
        }

        // The positive button gets a null listener here; onStart attaches the real handler.
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setView(layout)
                .setPositiveButton(R.string.string_7f0f01ac, null)
                .setNegativeButton(R.string.string_7f0f004b, null)
                .create();

        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and then no handlers are
        // attached.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Replace the default click handler so the dialog stays open until the playlist is checked
            positiveButton = dialog
                    .getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePlaylist();
                }
            });

            // Pressing Done in the location field saves the same way as the positive button.
            locationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        savePlaylist();
                        return true;
                    }
                    return false;
                }
            });

            // In edit mode the location field is disabled, so the title field gets the Done action
            // to allow saving from the keyboard.
            if (currentDialogType == DialogTypes.editplaylist) {
                titleEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            savePlaylist();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }
}
