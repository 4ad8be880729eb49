/*
 * Shows a PIN code from a view model in a dialog and reports success to the target fragment.
 * onCreate gets the view model, subscribes to its pin code, completion and expiry streams, and
 * then starts it. The alert built in onCreateDialog holds the pin_code view that setPinCode fills.
 * On expiry the dialog is hidden behind a notice whose OK restarts the view model and re-shows it,
 * while Cancel dismisses everything.
 */
package ru.cn.tv.stb.login

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.TextView

import ru.cn.mvvm.view.ViewModels
import ru.onlain.tv.mobile.moe.R

class PinAuthorizationDialog : DialogFragment() {

    private lateinit var viewModel: PinAuthorizationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModels.get(this, PinAuthorizationViewModel::class.java)

        viewModel.pinCode().observeValue(this, this::setPinCode)
        viewModel.completed().observeValue(this, this::completed)
        viewModel.expired().observeValue(this, this::expired)

        // Called only after all three observers are attached.
        viewModel.start()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context!!)
                .setView(R.layout.layout_pin_authorization)
                .setTitle(R.string.stb_pin_authorization)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setPinCode(pinCode: String) {
        // The view comes from R.layout.layout_pin_authorization set in onCreateDialog.
        val pinCodeView: TextView = dialog.findViewById(R.id.pin_code)
        pinCodeView.text = pinCode
    }

    private fun completed(completed: Boolean) {
        if (completed) {
            // Sends RESULT_OK with the target request code to the target fragment. With no target
            // nothing is reported, but the dialog is still dismissed.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
            dismiss()
        }
    }

    private fun expired(isExpired: Boolean) {
        // Captured in a local so the OK handler re-shows this same hidden dialog.
        val dialog = this.dialog

        // hide rather than dismiss keeps the dialog and its fragment alive for the retry.
        dialog.hide()

        AlertDialog.Builder(context!!)
                .setTitle(R.string.notice)
                .setMessage(R.string.pin_authorization_expired)
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    viewModel.start()

                    dialog.show()
                }
                .setNegativeButton(R.string.dialog_cancel) { _, _ -> dismiss() }
                .show()
    }
}
