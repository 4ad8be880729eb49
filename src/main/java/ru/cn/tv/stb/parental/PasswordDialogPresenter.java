/*
 * Keeps the latest text typed into the password field. On the positive button it checks that text
 * with KidsObject and reports the outcome to the listener; the neutral button only dismisses.
 */
package ru.cn.tv.stb.parental;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import ru.cn.domain.KidsObject;

public final class PasswordDialogPresenter implements DialogInterface.OnClickListener, TextWatcher {

    private final PasswordDialogListener dialogListener;
    private Context context;
    private String password;

    PasswordDialogPresenter(Context context, PasswordDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback stores text, so password stays null until the field is first edited.
        password = s.toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A match calls onPasswordAccepted and then dismisses; a mismatch calls
                // onForgotPassword.
                if (KidsObject.checkPassword(context, password)) {
                    dialogListener.onPasswordAccepted();
                    dialog.dismiss();
                } else {
                    dialogListener.onForgotPassword();
                }

                break;
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.dismiss();
            default:
                break;
        }
    }

    /**
     * Implemented by the caller of PasswordDialog to react to the result of the password check.
     */
    public interface PasswordDialogListener {
        void onPasswordAccepted();

        void onForgotPassword();
    }

}
