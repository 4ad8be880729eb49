/*
 * newInstance stores title, key and options in the arguments, which the system keeps across
 * recreation, and onCreateDialog builds the list from them. The listener is a plain field, so
 * after recreation it is null until setListener is called again.
 */
package ru.cn.tv;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/** Offers a preference's options; the chosen index goes to the listener with the preference key. */
public class PreferenceListDialog extends DialogFragment {

    public interface PreferenceListListener {
        void onItemSelected(int index, String key);
    }

    private PreferenceListListener listener;

    public static PreferenceListDialog newInstance(String title, String key, String[] options) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("key", key);
        arguments.putStringArray("options", options);

        PreferenceListDialog dialog = new PreferenceListDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(PreferenceListListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Read once here and captured, so every click reports the key that was passed to
        // newInstance.
        String key = arguments.getString("key");

        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString("title"))
                .setItems(arguments.getStringArray("options"), (dialog, which) -> {
                    // which is the index into the options array; with no listener, a click only
                    // dismisses the list.
                    if (listener != null)
                        listener.onItemSelected(which, key);
                })
                .create();
    }
}
