/*
 * Shows the user's subscription (billing item) list, either for one device or for all items, and
 * lets the user renew an item or open its details. On start it sets up the toolbar and the list,
 * shows a loading dialog and asks the list presenter for items. The presenter answers through
 * showItems and then showSuccess or showFail, which close the dialog. A registered billing
 * broadcast updates single rows by identity. Coming back from the pay or detail screen clears the
 * list and loads it again.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.BillingRespBroadcast
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivitySubscriptionStatusBinding
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.isShowable
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.BillingItemCheckContract
import com.rallavex.pawfit.mvp.contract.BillingListContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.PayMessageHolder
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.SubscriptionStatusAdapter
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.point.UiPointor
import com.orhanobut.logger.Logger
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SubscriptionStatusActivity : BaseViewBindingActivity<ActivitySubscriptionStatusBinding>(), BillingListContract.IView,
    ILoadingDialogView, BillingItemCheckContract.IView, UiPointor {

    companion object {

        @JvmStatic
        fun newIntent(context: Context, deviceId: String? = null): Intent {
            val intent = Intent(context, SubscriptionStatusActivity::class.java)
            // A null deviceId is stored as a null extra, so the lazy deviceId later reads null and
            // loadBillingItems loads the full list instead.
            intent.putExtra(deviceIdExtra, deviceId)
            return intent
        }

        private const val REQUEST_CODE_PAY = 342
        private const val REQUEST_CODE_DETAIL = 343
        private const val refreshTag = "Refresh"
        private const val deviceIdExtra = "DeviceId"
    }

    override fun getLayoutResId(): Int = R.layout.activity_subscription_status
    private val adapter = SubscriptionStatusAdapter()
    private val loadingDialogHolder = LoadingDialogHolder(this)
    private val user: UserRecord by lazy { AppUser.getCurrentUser() }
    private val billingRespBroadcast: BillingRespBroadcast by lazy { BillingRespBroadcast() }
    /**
     * Both presenters receive this activity as their parameter, so their callbacks come back to
     * showItems, showSuccess and showFail here.
     */
    private val itemCheckPresenter: BillingItemCheckContract.Presenter by inject { parametersOf(this) }
    private val billingListPresenter: BillingListContract.Presenter by inject { parametersOf(this) }
    private val deviceId: String? by lazy { intent.getStringExtra(deviceIdExtra) }

    override fun hideLoadingDialog(): Dialog? = loadingDialogHolder.hideLoadingDialog()

    /**
     * Only the "QueryItemsFail" tag is handled and any other tag is ignored; with a null msg the
     * dialog is still closed but no toast appears.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "QueryItemsFail" -> {
                hideLoadingDialog()
                msg?.run { showToastText(msg) }
            }
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? =
        loadingDialogHolder.showLoadingDialog(title, msg)

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initRecyclerView()
        loadBillingItems()
        // The listener is set before the receiver is registered, so every response the receiver
        // gets already has a handler that refreshes the row whose identity matches the response
        // target.
        billingRespBroadcast.setOnResponseListener {
            adapter.notifyItemByIdentity(it.target)
        }
        broadcaster.registerReceiver(billingRespBroadcast, BillingRespBroadcast.blend())
        dispatchUpdate(true)
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    private fun initRecyclerView() {
        binding.rvStatus.removeItemAnimator()
        adapter.bindToRecyclerView(binding.rvStatus)
        // Renewing first verifies the item through the check presenter and opens the pay screen
        // only from its callback. The pet record looked up by identity may be null, and in that
        // case a null pid is passed on.
        adapter.renewListener = {
            val identity = it.identity
            itemCheckPresenter.verifyBillingItem(identity, false) { _, _ ->
                val record = getCurrentUserRecord().getBasePetByIdentity(identity)
                runOnce {
                    startActivityForResult(
                        NeoPaySubscriptionActivity.createIntent(
                            this, record?.pid, identity,
                            true
                        ), REQUEST_CODE_PAY
                    )
                }
            }
        }
        // A tap on a row's background opens details only when the item's isShowable is true; other
        // rows ignore the tap.
        adapter.backgroundClickListener = {
            if (it.isShowable) {
                runOnce {
                    startActivityForResult(
                        SubscriptionDetailActivity.createIntent(this, it.id),
                        REQUEST_CODE_DETAIL
                    )
                }
            }
        }
    }

    override fun showItems(items: List<BillingItemRecord>) {
        adapter.setNewData(items)
    }

    override fun getPageName(): String = "subscription_status"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("SubOnResult ${requestCode == REQUEST_CODE_DETAIL}")
        // Any return from the pay screen reloads the list, whatever its result. Result 278 also
        // shows the activation-failed dialog.
        if (requestCode == REQUEST_CODE_PAY) {
            refreshSubscriptions()
            // Custom result code reported by the payment screen
            if (resultCode == 278) {
                PayMessageHolder.showActiveFailDialog(this)
            }
        } else if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            refreshSubscriptions()

        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "QueryItemsSuccess" -> {
                hideLoadingDialog()
            }
        }
    }

    private fun refreshSubscriptions() {
        // The adapter is emptied first, so old rows are not shown while the new query runs behind
        // the loading dialog.
        adapter.setNewData(emptyList())
        loadBillingItems()
    }

    private fun loadBillingItems() {
        showLoadingDialog()
        // If a device id was passed, only that device's items are queried. If it is null, the
        // elvis branch refreshes the whole billing list.
        deviceId?.run { billingListPresenter.queryBillingByDevice(this) }
            ?: billingListPresenter.refreshBillingList()

    }

    /**
     * Unregisters the billing receiver and disposes both presenters, so no callback or broadcast
     * reaches this activity after it is torn down.
     */
    override fun onRecycle() {
        broadcaster.unregisterReceiver(billingRespBroadcast)
        itemCheckPresenter.dispose()
        billingListPresenter.dispose()
        loadingDialogHolder.destroy()
    }
}
