/*
 * Loads the sign-in page in a WebviewFragment and reports the outcome to the host activity.
 * SignInViewModel receives the fragment arguments and supplies the address to load. When the web
 * view hits the callback URL, that URL is handed to proceedAuthorization. A successful completion
 * finishes the activity with RESULT_OK. An error from the address, the completion or the page
 * shows a dialog whose button finishes the activity with RESULT_CANCELED.
 */
package ru.cn.tv.mobile.authorization

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import ru.cn.mvvm.view.Result
import ru.cn.mvvm.view.ViewModels
import ru.cn.tv.WebviewFragment
import ru.cn.tv.WebviewFragment.WebviewFragmentListener
import ru.onlain.tv.mobile.moe.R

class SignInFragment : WebviewFragment(), WebviewFragmentListener {

    companion object {
        fun newInstance(contractorId: Long): SignInFragment {
            val result = SignInFragment()
            val arguments = Bundle()
            // The "contractor" key must match the one SignInViewModel reads.
            arguments.putLong("contractor", contractorId)
            result.arguments = arguments
            return result
        }
    }

    private lateinit var viewModel: SignInViewModel

    private fun sendResult(resultCode: Int) {
        // If the fragment is detached and has no activity, nothing happens.
        activity?.run {
            setResult(resultCode)
            finish()
        }
    }

    private fun showError() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.string_7f0f01e5)
            .setPositiveButton(R.string.string_7f0f0046) { _, _ -> sendResult(Activity.RESULT_CANCELED) }
            .show()
    }

    override fun handleUrl(url: String) {
        // This prefix must match the one registered in onCreate and the redirect the view model
        // passes to the challenge.
        if (url.startsWith("ptv29783051://callback")) {
            viewModel.proceedAuthorization(url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListener(this)
        addHandledUrl("ptv29783051://callback")
        // The arguments bundle is bound so the view model can be built with it.
        viewModel = ViewModels.get(this, SignInViewModel::class.java) {
            bind(Bundle::class.java).toInstance(arguments)
        }

        viewModel.address().observe(this) {
            when {
                // Loading shows progress until a URL is set.
                it == Result.Loading -> showProgressUntilSetUrl()
                it is Result.Success -> load(it.data)
                it is Result.Error -> showError()
            }
        }

        viewModel.completed().observe(this) {
            when {
                it == Result.Loading -> Unit
                it is Result.Success -> sendResult(Activity.RESULT_OK)
                it is Result.Error -> showError()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPageFinishLoading(webView: WebView) {}

    override fun onReceivedTitle(title: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    override fun onError(code: Int, description: String) {
        showError()
    }
}
