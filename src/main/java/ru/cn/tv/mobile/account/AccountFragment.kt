/*
 * Shows the account name and wires the link and logout buttons to AccountViewModel. The view model
 * is created in onCreate, the layout is inflated in onCreateView, and listeners and observation
 * are set in onViewCreated, which needs viewModel to be initialised first.
 */
package ru.cn.tv.mobile.account

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ru.cn.mvvm.view.Result
import ru.cn.mvvm.view.ViewModels
import ru.cn.tv.R

class AccountFragment : Fragment() {

    private lateinit var viewModel: AccountViewModel

    /**
     * Loading and error leave the name text unchanged. The view!! call is only reached while a
     * view exists, because observation is tied to viewLifecycleOwner.
     */
    private fun setAccount(result: Result<String>) {
        when (result) {
            is Result.Loading -> Unit
            is Result.Error -> Unit
            is Result.Success -> view!!.findViewById<TextView>(R.id.nameView).text = result.data
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onViewCreated because viewModel is lateinit.
        viewModel = ViewModels.get(this, AccountViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(ru.onlain.tv.mobile.moe.R.layout.layout_7f0c00da, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.linkButton).setOnClickListener { viewModel.linkDevice() }
        this.view!!.findViewById<Button>(R.id.logoutButton).setOnClickListener { viewModel.logout() }
        // Observed with the view as owner, so each new view receives the latest account.
        viewModel.account().observe(viewLifecycleOwner, ::setAccount)
    }
}
