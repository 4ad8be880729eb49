/*
 * Pin code dialog with three layouts chosen by DialogType: entering the current pin, showing it,
 * or changing it. The current pin comes from the view model's LiveData into setPin, which stores
 * it and enables the OK button. The OK handlers compare input against that stored pin, and in
 * change mode they pass the new pin to the view model. Callers must call setDialogType and
 * setPinCodeDialogListener before the dialog is shown, because view creation switches on the type
 * and both buttons notify the listener.
 */
package ru.cn.tv.stb.parental.pincode;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public final class PinCodeDialogFragment extends DialogFragment {

    public enum DialogType {
        enterPin, changePin, showPin, error
    }

    private DialogType dialogType;
    private EditText currentPinCodeEditView;
    private PinCodeDialogListener listener;
    private Button okButtonView;
    private TextView invalidCurrentPinView;
    private TextView newPinView;

    /**
     * Filled by setPin; it stays null until the view model delivers a value.
     */
    private String currentRealPinCode = null;

    private PinCodeViewModel viewModel;

    /**
     * Only the first element of the pair is read; for showPin, with pin "1234" the text becomes
     * the label, a space, then 1234.
     */
    private void setPin(Pair<String, Throwable> pinOrError) {
        currentRealPinCode = pinOrError.first;
        okButtonView.setEnabled(true);

        switch (dialogType) {
            case showPin:
                String text = getString(R.string.string_7f0f0182);
                String pinText = String.format("%1$s %2$s", text, currentRealPinCode);
                newPinView.setText(pinText);
                break;
        }
    }

    /**
     * Both notify methods dismiss first and then call the listener, which must already be set.
     */
    private void notifyCancel() {
        dismiss();
        listener.noButtonClick();
    }

    private void notifySuccess() {
        dismiss();
        listener.okButtonClickDataValid();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModels.get(this, PinCodeViewModel.class);
        viewModel.pinCode().observe(this, this::setPin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a type no layout is inflated; the error type also falls through to the base
        // implementation, which returns no view, so onViewCreated does not run.
        if (dialogType == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Hides the title bar and makes the window background transparent so only the inflated
        // layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        switch (dialogType) {
            case enterPin:
                return inflater.inflate(R.layout.layout_7f0c009e, container, false);
            case showPin:
                return inflater.inflate(R.layout.layout_7f0c009c, container, false);
            case changePin:
                return inflater.inflate(R.layout.layout_7f0c009d, container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        okButtonView = (Button) view.findViewById(R.id.id_7f0901b1);
        // Disabled until setPin runs, so OK cannot be pressed before the view model has answered.
        okButtonView.setEnabled(false);

        Button cancelButton = (Button) view.findViewById(R.id.id_7f0901a5);
        cancelButton.setOnClickListener(v -> notifyCancel());

        switch (dialogType) {
            case enterPin:
                currentPinCodeEditView = (EditText) view.findViewById(R.id.id_7f0900a7);
                invalidCurrentPinView = (TextView) view.findViewById(R.id.id_7f090125);

                okButtonView.setOnClickListener(v -> {
                    String enteredPinCode = currentPinCodeEditView.getText().toString();
                    // A wrong entry clears the field, shows the error text and returns focus for
                    // another try; the dialog stays open.
                    if (enteredPinCode.equals(currentRealPinCode)) {
                        notifySuccess();
                    } else {
                        invalidCurrentPinView.setText(R.string.string_7f0f017c);
                        currentPinCodeEditView.setText("");
                        invalidCurrentPinView.setVisibility(View.VISIBLE);
                        currentPinCodeEditView.requestFocus();
                    }
                });

                break;
            case showPin:
                newPinView = (TextView) view.findViewById(R.id.id_7f090248);
                okButtonView.requestFocus();
                okButtonView.setOnClickListener(v -> notifySuccess());
                break;
            case changePin:
                // This local editor shadows the field of the same name; the change-mode lambda
                // reads the local one.
                EditText currentPinCodeEditView = (EditText) view.findViewById(R.id.id_7f0900a7);
                EditText newPinCodeEditView = (EditText) view.findViewById(R.id.id_7f090197);
                EditText confirmPinCodeEditView = (EditText) view.findViewById(R.id.id_7f090198);
                invalidCurrentPinView = (TextView) view.findViewById(R.id.id_7f090125);

                okButtonView.setOnClickListener(v -> {
                    String enteredCurrentPin = currentPinCodeEditView.getText().toString();
                    String enteredNewPin = newPinCodeEditView.getText().toString();
                    String enteredConfirmPin = confirmPinCodeEditView.getText().toString();

                    // Checks run in order and stop at the first failure: a wrong current pin
                    // clears only that field, while an empty new pin or a mismatch clears both new
                    // fields. For example, a correct current pin with new "5678" and confirm
                    // "5679" fails the third check.
                    if (!enteredCurrentPin.equals(currentRealPinCode)) {
                        invalidCurrentPinView.setText(R.string.string_7f0f017c);
                        currentPinCodeEditView.setText("");
                        invalidCurrentPinView.setVisibility(View.VISIBLE);
                        currentPinCodeEditView.requestFocus();
                        return;
                    }

                    if (enteredNewPin.length() < 1) {
                        invalidCurrentPinView.setText(R.string.string_7f0f017d);
                        newPinCodeEditView.setText("");
                        confirmPinCodeEditView.setText("");
                        invalidCurrentPinView.setVisibility(View.VISIBLE);
                        newPinCodeEditView.requestFocus();
                        return;
                    }

                    //Второй пин-код должен быть введен обязательно
                    if (!enteredNewPin.equals(enteredConfirmPin)) {
                        invalidCurrentPinView.setText(R.string.string_7f0f017e);
                        invalidCurrentPinView.setVisibility(View.VISIBLE);

                        newPinCodeEditView.setText("");
                        confirmPinCodeEditView.setText("");
                        newPinCodeEditView.requestFocus();
                        return;
                    }

                    // Reached only after all three checks pass; the new pin is handed to the view
                    // model before the dialog is dismissed.
                    viewModel.changePin(enteredNewPin);

                    notifySuccess();
                });
                break;

        }
    }

    /**
     * Must be set before the view is created, since onCreateView and onViewCreated switch on it.
     */
    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public void setPinCodeDialogListener(PinCodeDialogListener listener) {
        this.listener = listener;
    }

    public interface PinCodeDialogListener {
        void okButtonClickDataValid();

        void noButtonClick();
    }

    public interface PinCodeDialogCallbacks {
        void okButtonClickWithValidData();

        void noButtonClick();
    }

}
