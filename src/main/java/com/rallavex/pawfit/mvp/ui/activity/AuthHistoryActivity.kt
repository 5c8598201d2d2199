/*
 * Lists the current user's authorization history in a recycler view, styled for light or dark
 * mode. initContent sets up the toolbar and the adapter, then observes the view model's histories
 * LiveData, where each emission replaces the adapter's data. Only after that does it ask the view
 * model to load. onPostUpdate recolours the title and background on every pass. Later passes also
 * reapply the toolbar style and status-bar font and redraw the rows.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityAuthHistoryBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.jsonbean.AuthHistoryShowInfo
import com.rallavex.pawfit.mvp.ui.adapter.AuthHistoryAdapter
import com.rallavex.pawfit.mvp.viewmodel.AuthHistoryViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthHistoryActivity : BaseViewBindingActivity<ActivityAuthHistoryBinding>() {
    private val viewModel by viewModel<AuthHistoryViewModel>()

    private val adapter by lazy {
        AuthHistoryAdapter()
    }

    private val user by lazy {
        getCurrentUserRecord()
    }

    private fun initView() {
        darkUtils.applyStatusBarDarkFont(this)
        binding.tbTitle.setupNavigation()
        updateToolbarStyle()
        binding.tbTitle.setNavigationOnClickListener(::onBackClicked)

        // The adapter is attached once here, and later data arrives only through setNewData.
        adapter.bindToRecyclerView(binding.rvHistories)

    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun observeHistories() {
        viewModel.histories().observe(this, this::onHistoriesChanged)
    }

    private fun onHistoriesChanged(list: List<AuthHistoryShowInfo>?) {
        // Each emission replaces the whole list, and a null list is passed to the adapter as it
        // is.
        adapter.setNewData(list)
    }

    private fun updateToolbarStyle() {
        if (darkUtils.isDark()) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        // The first pass skips these because initView has already applied the toolbar style and
        // the status-bar font. Later passes redo them, and notifyDataSetChanged rebinds rows so
        // they pick up the current colours.
        if (!isInit) {
            updateToolbarStyle()
            darkUtils.applyStatusBarDarkFont(this)
            adapter.notifyDataSetChanged()
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        observeHistories()
        viewModel.loadHistories()
        dispatchUpdate(true)
    }

    companion object{

        @JvmStatic
        fun createIntent(context: Context) =
            Intent(context,AuthHistoryActivity::class.java)
    }

}
