/*
 * Builds a password prompt dialog. It inflates the entry layout and sets the title and view. One
 * presenter is wired as both the text watcher of the password field and the click handler for the
 * positive and neutral buttons, so the presenter already holds the typed text when a button is
 * pressed.
 */
package ru.cn.tv.stb.parental;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.onlain.tv.mobile.moe.R;

/**
 * Класс отвечает за отображение диалога парольной защиты
 */
public final class PasswordDialog extends AlertDialog.Builder {
    public PasswordDialog(
            Context context,
            PasswordDialogPresenter.PasswordDialogListener listener
    ) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_7f0c0029, null);

        setTitle(R.string.string_7f0f00cc);
        setView(view);

        PasswordDialogPresenter presenter = new PasswordDialogPresenter(context, listener);

        EditText passEdit = (EditText) view.findViewById(R.id.id_7f0901c2);
        passEdit.addTextChangedListener(presenter);

        setPositiveButton(R.string.string_7f0f0048, presenter);
        setNeutralButton(R.string.string_7f0f0044, presenter);
    }

}
