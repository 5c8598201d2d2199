/*
 * Shows one plan's order and runs its payment as a chain: find the billing item, have the server
 * pre-pay, create the WeChat order, open the WeChat app, then ask the server for the payment
 * state. The fields carry state between steps. accepted gates the pay button, and paymentId is set
 * when the WeChat order arrives and is read by the later state check. EventBus is registered in
 * initContent only after a plan was read, and it is unregistered in onRecycle along with both
 * presenters.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.databinding.ActivityOrderSummaryBinding
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.BillingItemCheckContract
import com.rallavex.pawfit.mvp.contract.SubmitPayContract
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.WechatPayHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.ui.messenger.message.WechatPayMessage
import com.rallavex.pawfit.mvp.viewmodel.PrePayViewModel
import com.rallavex.pawfit.mvp.viewmodel.WechatPayViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The order of one price plan for one tracker: device, plan, price and renewal. Paying finds the
 * tracker's billing item (SubmitPayContract), has the server prepare the WeChat order
 * (PrePayViewModel, WechatPayViewModel) and hands it to the WeChat app (WechatPayHolder). Once
 * WeChat answers (WXPayEntryActivity posts WechatPayMessage) the server's state of the payment
 * decides: a paid one opens the success page and is reported to the caller (277).
 */
class OrderSummaryActivity : BaseSimpleActivity(), SubmitPayContract.IView, BillingItemCheckContract.IView {

    companion object {
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_DEVICE_ID = "DeviceId"
        private const val EXTRA_PLAN = "Plan"
        private const val EXTRA_IS_RENEW = "IsRenew"

        @JvmStatic
        fun createIntent(
            context: Context,
            pid: Long?,
            deviceId: String,
            plan: PricePlanData,
            isRenew: Boolean
        ): Intent {
            return Intent(context, OrderSummaryActivity::class.java).apply {
                pid?.let { putExtra(EXTRA_PID, it) }
                putExtra(EXTRA_DEVICE_ID, deviceId)
                // The plan is a plain bean, so it travels as JSON.
                putExtra(EXTRA_PLAN, GsonsHolder.getGson().toJson(plan))
                putExtra(EXTRA_IS_RENEW, isRenew)
            }
        }
    }

    private lateinit var binding: ActivityOrderSummaryBinding

    /**
     * A missing extra becomes an empty string, which is then shown and sent as the device id in
     * every payment request.
     */
    private val deviceId by lazy { intent.getStringExtra(EXTRA_DEVICE_ID) ?: "" }

    /**
     * Parsed on first access from the JSON extra. It is null when the extra is missing, and
     * initContent then closes the screen.
     */
    private val plan: PricePlanData? by lazy {
        intent.getStringExtra(EXTRA_PLAN)?.let {
            GsonsHolder.getGson().fromJson(it, PricePlanData::class.java)
        }
    }

    /**
     * Auto-renewal choice. It starts from the plan's isRecurring and flips on each tap of the
     * switch.
     */
    private var recurring = false

    /**
     * Whether the user has ticked the agreement. The pay button is enabled only while this is
     * true, and it starts false.
     */
    private var accepted = false

    /**
     * Payment id of the last WeChat order. It stays 0 until prePayData delivers one and is passed
     * to queryPaymentDetail when WeChat answers.
     */
    private var paymentId = 0L

    private val loadingDialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }

    /**
     * Koin builds both presenters with this activity as their view, so their results come back
     * through showFail and the other IView methods.
     */
    private val submitPayPresenter: SubmitPayContract.Presenter by inject { parametersOf(this) }

    private val billingItemCheckPresenter: BillingItemCheckContract.Presenter by inject { parametersOf(this) }

    private val prePayViewModel: PrePayViewModel by viewModel()

    private val wechatPayViewModel: WechatPayViewModel by viewModel()

    override fun getLayoutResId(): Int = R.layout.activity_order_summary

    override fun createView(): View {
        binding = ActivityOrderSummaryBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Without a plan nothing can be shown or paid, so the screen closes before any listener,
        // observer or EventBus registration is set up.
        val plan = plan ?: run {
            finish()
            return
        }
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        binding.tvTitle.text = plan.name
        binding.tvDeviceId.text = deviceId
        // The symbol and price are joined with no space, for example "$" and "9.99" give "$9.99".
        binding.tvTotalPrice.text = "${plan.currencySymbol}${plan.priceText}"
        // For example, 12 months reads as "12 " followed by the month string.
        binding.tvPayTime.text = "${plan.months} ${getString2(R.string.month)}"
        recurring = plan.isRecurring
        binding.tvAutoRenewal.isSelected = recurring
        binding.flSwitch.onClick {
            recurring = !recurring
            binding.tvAutoRenewal.isSelected = recurring
        }
        // Called once here so the checkbox and the button match accepted, which starts false and
        // leaves the button disabled.
        updatePayButton()
        binding.vTouch.onClick {
            accepted = !accepted
            updatePayButton()
        }
        binding.tvPayNow.onClick { pay(plan) }
        // A prepared order ends the loading dialog, stores its payment id for the later state
        // check and opens WeChat with it.
        wechatPayViewModel.prePayData.observe(this) {
            loadingDialogHolder.hideLoadingDialog()
            paymentId = it.payment
            WechatPayHolder.sendPayRequest(this, it)
        }
        // showFail ignores the tag, so an empty one is passed. The toast shows the error's
        // message.
        wechatPayViewModel.errorData.observe(this) { showFail("", it.getErrorMessage()) }
        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }

    private fun updatePayButton() {
        binding.ivChooseSelected.isSelected = accepted
        binding.tvPayNow.isEnabled = accepted
    }

    /**
     * Each step runs only on the previous one's success. payWithIdentity yields the billing item,
     * prePay runs for the device id, and then wechatPayViewModel.pay is called with the item's id
     * and the plan id. Its answer comes back through prePayData or errorData. A prePay error goes
     * through showFail, which also hides the dialog.
     */
    private fun pay(plan: PricePlanData) {
        loadingDialogHolder.showLoadingDialog()
        // The tracker's billing item is found or created first; the payment is made for it.
        submitPayPresenter.payWithIdentity(deviceId, { item ->
            prePayViewModel.prePay(deviceId) { error ->
                if (error == null) wechatPayViewModel.pay(item.id, plan.planId) else showFail("", error.getErrorMessage())
            }
        }, {
            // If no billing item was obtained, the dialog is hidden here and the error toasted
            // directly, without going through showFail.
            loadingDialogHolder.hideLoadingDialog()
            showToastText(it.getErrorMessage())
        })
    }

    override fun showData(data: PayResult?, tag: String?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatPayMessage(msg: WechatPayMessage) {
        // With no plan, the message is ignored.
        val plan = plan ?: return
        // An unsuccessful WeChat result passes a null message, so showFail shows the generic
        // payment-failed text.
        if (!msg.success) return showFail("", null)
        // WeChat's answer alone is not a payment: the server's state of it is.
        billingItemCheckPresenter.queryPaymentDetail(deviceId, paymentId) { state ->
            if (state != "SUCCESS") return@queryPaymentDetail showFail("", null)
            // Only the state string "SUCCESS" counts as paid; any other state goes to showFail. A
            // missing renew flag reads as true for the success page.
            startActivity(WechatPaySuccessfulActivity.buildIntent(this, plan, intent.getBooleanExtra(EXTRA_IS_RENEW, true)))
            setResult(277)
            finish()
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
    }

    /**
     * Every failure path ends here or hides the dialog itself. A null message falls back to the
     * payment-failed text.
     */
    override fun showFail(tag: String, msg: String?) {
        loadingDialogHolder.hideLoadingDialog()
        showToastText(msg ?: getString2(R.string.content_payment_failed))
    }

    /**
     * EventBus is unregistered and both presenters are disposed before the base cleanup, so a late
     * WeChat message is no longer delivered to this screen.
     */
    override fun onRecycle() {
        EventBus.getDefault().unregister(this)
        submitPayPresenter.dispose()
        billingItemCheckPresenter.dispose()
        super.onRecycle()
    }
}
