/*
 * Shows the payment history for one billing item passed in through the launching intent.
 * initContent sets up the toolbar and list, opens a loading dialog and asks the injected presenter
 * to query payments for that item. The presenter answers through the IView callbacks: showPayments
 * fills the adapter, and showSuccess or showFail close the dialog. onPostUpdate reapplies theme
 * colours, and onRecycle releases the dialog holder and the presenter.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityBillBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.BillingHistoryContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord
import com.rallavex.pawfit.mvp.ui.adapter.BillAdapter
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.point.UiPointor

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class BillActivity : BaseSimpleActivity(),BillingHistoryContract.IView, ILoadingDialogView,
    UiPointor {

    private lateinit var binding: ActivityBillBinding

    override fun getLayoutResId(): Int =
        R.layout.activity_bill

    /**
     * Read on first use, which is requestBillingHistory during initContent; the non-null assertion
     * throws if the activity was started without the extra that createIntent sets.
     */
    private val billItemRecord: BillingItemRecord by lazy {
        intent.getParcelableExtra<BillingItemRecord>(EXTRA_BILLING_ITEM)!!
    }

    private val adapter = BillAdapter()

    private val loadingDialogHolder = LoadingDialogHolder(this)

    /**
     * Koin passes this activity as the presenter's parameter, so the presenter reports back
     * through the IView methods declared here.
     */
    private val presenter: BillingHistoryContract.Presenter by inject {
        parametersOf(this)
    }

    private fun initToolbar(){
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { onToolbarBack(it) }
    }

    private fun onToolbarBack(view: View) {
        finish()
    }

    /**
     * The dialog opened here stays up until showSuccess or showFail receives its matching tag; a
     * result reported under any other tag leaves it open.
     */
    private fun requestBillingHistory(){
        showLoadingDialog(getString2(R.string.msg_requesting))
        presenter.queryBillingHistory(billItemRecord)
    }

    private fun initRecyclerView(){
        binding.rvBilling.removeItemAnimator()
        adapter.bindToRecyclerView(binding.rvBilling)
    }

    override fun showFail(tag: String, msg: String?) {
        // Only this exact tag string is handled; a failure reported under another tag neither
        // shows a toast nor closes the dialog.
        when(tag){
            "QueryBillingHistoryHistory" -> {
                msg?.let { showToastText(it) }
                // Hides the loading dialog opened by requestBillingHistory, so a failed query does
                // not leave the screen blocked.
                hideLoadingDialog()
            }
        }
    }

    /**
     * Replaces the whole list with the given records instead of appending, so each query result
     * redraws the list from scratch.
     */
    override fun showPayments(items: List<PaymentRecord>) {
        adapter.setNewData(items)
    }

    override fun createView(): View {
        binding = ActivityBillBinding.inflate(
            layoutInflater
        )
        return binding.root
    }

    /**
     * On later updates (isInit false) every row is rebound so it picks up the current theme, while
     * the first call from initContent skips the rebinding; the toolbar and root background are set
     * in both cases.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit){
            adapter.notifyDataSetChanged()
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initRecyclerView()
        requestBillingHistory()
        dispatchUpdate(true)
    }

    override fun getPageName(): String {
        return "bill"
    }

    override fun showSuccess(tag: String, msg: String?) {
        // Success only closes the dialog; the records themselves arrive separately through
        // showPayments.
        when(tag){
            "QueryBillingHistorySuccess" -> {
                hideLoadingDialog()
            }
        }
    }

    /**
     * Releases the dialog holder and disposes the presenter that was created for this screen.
     */
    override fun onRecycle() {
        loadingDialogHolder.destroy()
        presenter.dispose()
    }

    companion object {
        private const val EXTRA_BILLING_ITEM = "BillingItem"

        /**
         * The record goes under the key that billItemRecord reads; an intent built without it
         * makes the screen throw on start.
         */
        @JvmStatic
        fun createIntent(context: Context, billItemRecord: BillingItemRecord): Intent {
            return Intent(context, BillActivity::class.java).apply {
                putExtra(EXTRA_BILLING_ITEM, billItemRecord)
            }
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialogHolder.showLoadingDialog(title, msg)
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogHolder.hideLoadingDialog()
    }
}
