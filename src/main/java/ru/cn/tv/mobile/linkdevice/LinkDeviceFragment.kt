/*
 * Shows a device-linking web page whose URL comes from LinkDeviceViewModel's linkUri stream.
 * onCreate subscribes, and each emitted Result either shows progress, opens an error dialog, or
 * loads the URL through WebviewFragment's load(String). The dialog's button finishes the host
 * activity with RESULT_CANCELED.
 */
package ru.cn.tv.mobile.linkdevice

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AlertDialog

import ru.cn.mvvm.view.Result
import ru.cn.mvvm.view.ViewModels
import ru.cn.tv.WebviewFragment
import ru.onlain.tv.mobile.moe.R

class LinkDeviceFragment : WebviewFragment() {
    private lateinit var viewModel: LinkDeviceViewModel

    private fun load(result: Result<String>) {
        // Results that arrive while the fragment is detached are dropped, which protects
        // requireContext in showError.
        if (!isAdded) {
            return
        }

        // Loading is a single value matched by equality, while Error and Success are matched by
        // type.
        if (result == Result.Loading) {
            showProgressUntilSetUrl()
        } else if (result is Result.Error) {
            showError()
        } else if (result is Result.Success) {
            // This calls the inherited String overload, not this method again.
            load(result.data)
        }
    }

    private fun sendResult(resultCode: Int) {
        // When the fragment has no activity, nothing is set or finished.
        activity?.apply {
            setResult(resultCode)
            finish()
        }
    }

    private fun showError() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.error_connection_failed)
            .setPositiveButton(R.string.string_7f0f0046) { _, _ -> sendResult(Activity.RESULT_CANCELED) }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addHandledUrl("ptv29783051://callback")
        val viewModels = ViewModels
        viewModel = viewModels.get(this, LinkDeviceViewModel::class.java)
        // The fragment is the lifecycle owner, so updates stop once it is destroyed. viewModel
        // must be assigned before this call.
        viewModel.linkUri().observe(
            this,
            { load(it) }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
