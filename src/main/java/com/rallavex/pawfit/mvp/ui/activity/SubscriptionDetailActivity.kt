/*
 * Shows the current and next subscription payments of one billing item, which it finds by id in
 * the current user record. initContent resolves the record and closes the page if it is missing.
 * It then binds the toolbar and payment views, subscribes to cancel results, and calls
 * dispatchUpdate(true) last. onPostUpdate reapplies darkUtils colors to both payment cards. A
 * cancel button either opens a confirm dialog that asks WechatCancelViewModel to cancel, or stays
 * hidden while the presenter reports the payment as pending. In the pending case a timer stored
 * per payment id in cancelTimers rebuilds the page later, and onDestroy disposes those timers.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySubscriptionDetailBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.paymentStateColor
import com.rallavex.pawfit.ext.paymentStateText
import com.rallavex.pawfit.ext.runDelayed
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.PaymentPendingContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.viewmodel.WechatCancelViewModel
import com.rallavex.pawfit.point.UiPointor
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SubscriptionDetailActivity : BaseSimpleActivity(),
    UiPointor, PaymentPendingContract.IView {

    companion object {
        /**
         * The extra carries only the Long id of a BillingItemRecord, not the record itself.
         */
        private const val EXTRA_BILLING_ITEM = "BillingItem"

        @JvmStatic
        fun createIntent(context: Context, billItemRecordId: Long): Intent {
            return Intent(context, SubscriptionDetailActivity::class.java)
                .apply {
                    putExtra(EXTRA_BILLING_ITEM, billItemRecordId)
                }
        }
    }

    private lateinit var binding: ActivitySubscriptionDetailBinding
    override fun getLayoutResId(): Int = R.layout.activity_subscription_detail

    override fun createView(): View {
        binding = ActivitySubscriptionDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Runs after the base update and restyles every card, text and cancel-button background, so
     * both sections follow darkUtils's current mode.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.clStatus.setBackgroundColor(darkUtils.getCardColor())
        binding.tvTitleSubscription.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvOrderNumber.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvCurrentPlan.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvCurrentEffective.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvCurrentExpires.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvCancel.setBackgroundResource(
            darkUtils.selectRes(R.drawable.bg_text_black_stoke_round,R.drawable.bg_text_white_stoke_round)
        )
        binding.clNextSubscription.setBackgroundColor(darkUtils.getCardColor())
        binding.tvTitleNextSubscription.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvNextOrderNumber.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvNextPlan.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvNextEffective.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvNextExpires.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvNextCancel.setBackgroundResource(
            darkUtils.selectRes(R.drawable.bg_text_black_stoke_round,R.drawable.bg_text_white_stoke_round)
        )
    }


    /**
     * Assigned in initContent before anything binds, so refreshView, bindPayments and the bill
     * button can read it without a null check.
     */
    protected lateinit var billItemRecord: BillingItemRecord

    override fun initContent(savedInstanceState: Bundle?) {
        // A missing extra reads as -1L, which finds nothing unless an item really has id -1.
        val billItem = getCurrentUserRecord().userFlavors.billingItems
            .find { it.id == intent.getLongExtra(EXTRA_BILLING_ITEM, - 1L) }
        // Returning right after finish keeps refreshView from touching the uninitialized
        // billItemRecord.
        if (billItem == null) {
            finish()
            return
        } else {
            this.billItemRecord = billItem
        }
        refreshView()
        observeCancelResult()
        dispatchUpdate(true)
    }

    override fun getPageName(): String = "subscription_details"

    private fun refreshView() {
        initTitle()
        bindPayments()
    }

    /**
     * Holds at most one delayed refresh per payment id, so rebinding the same payment replaces its
     * timer instead of stacking another.
     */
    private val cancelTimers = HashMap<Long, Disposable>()

    /**
     * Disposing before super stops any pending refreshView from running on a destroyed page.
     */
    override fun onDestroy() {
        cancelTimers.values.forEach { it.dispose() }
        cancelTimers.clear()
        super.onDestroy()
    }

    private val paymentPresenter: PaymentPendingContract.Presenter by inject { parametersOf(this) }
    private val loadingDialogHolder by lazy { LoadingDialogHolder(this) }
    private val wechatCancelViewModel: WechatCancelViewModel by inject()

    /**
     * When canCancel is true, the presenter decides between two cases. A non-null remaining time
     * means the button stays invisible and the page is rebuilt 1 s after that time ends. For
     * example, a remaining time of 4000 ms triggers refreshView at 5000 ms, which asks the
     * presenter again. A null remaining time means the button shows with a click that opens the
     * cancel dialog.
     */
    private fun bindCancelButton(cancalText: TextView, payment: PaymentStatusRecord) {
        // Runs on every bind, so an earlier timer for this payment is always dropped first.
        cancelTimers[payment.id]?.dispose()
        if (payment.canCancel) {
            val remainedTime = paymentPresenter.queryPendingPayment(payment.id)
            if (remainedTime != null) {
                // Keep the button hidden while the payment is pending, then rebuild the page
                cancelTimers[payment.id] =
                    runDelayed(
                        remainedTime + 1000L,
                        TimeUnit.MILLISECONDS
                    ) {
                        refreshView()
                        cancelTimers.remove(payment.id)
                    }
                cancalText.visibility = View.INVISIBLE
            } else {
                cancalText.text = getString2(R.string.choice_cancel)
                cancalText.visibility = View.VISIBLE
                cancalText.onClick {
                    showCancelDialog(payment)
                }
            }
        } else {
            // Clearing the listener as well as hiding the button leaves no way to reach the dialog
            // for a payment that cannot be cancelled.
            cancalText.visibility = View.INVISIBLE
            cancalText.setOnClickListener(null)
        }
    }

    /**
     * Text and color both come from the payment's state extensions, and isNext lets them word the
     * upcoming payment differently from the current one.
     */
    private fun bindStatus(tv: TextView, payment: PaymentStatusRecord, isNext: Boolean) {
        tv.text = payment.paymentStateText(isNext)
        tv.setTextColor(
            payment.paymentStateColor(isNext)
        )
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(this::onBackClick)
        // Opens the bill page for the same billing item, with the launch wrapped in runOnce.
        binding.ivBill.onClick {
            runOnce {
                startActivity(
                    BillActivity.createIntent(
                        this,
                        billItemRecord
                    )
                )
            }
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * Both observers act only on their own tag, and either one closes the loading dialog opened in
     * showCancelDialog. On success the payment views are rebound from billItemRecord. On failure
     * the error message is shown as a toast.
     */
    private fun observeCancelResult() {
        wechatCancelViewModel.successData().observe(this) {
            if (it.tag == "CancelPaymentSuccess") {
                loadingDialogHolder.hideLoadingDialog()
                bindPayments()
            }
        }
        wechatCancelViewModel.errorData().observe(this) {
            if (it.tag == "CancelPaymentFail") {
                loadingDialogHolder.hideLoadingDialog()
                showToast(it.throwable.getErrorMessage())
            }
        }
    }

    /**
     * Sets RESULT_OK, so the calling screen gets OK when this page finishes, even if the cancel
     * request later fails.
     */
    private fun resetPage() {
        setActivityResult(RESULT_OK)
    }

    /**
     * The positive choice sets the result, shows loading, then starts the cancel request. The
     * negative choice only dismisses the dialog.
     */
    private fun showCancelDialog(payment: PaymentStatusRecord) {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.dialog_content_cancel_payment)
            .setPositiveRes(R.string.choice_yes)
            .setPositiveListener {
                resetPage()
                loadingDialogHolder.showLoadingDialog()
                wechatCancelViewModel.cancelPayment(payment)
            }
            .setNegativeRes(R.string.choice_no)
            .build2()
            .showDialog(supportFragmentManager)
    }

    /**
     * The date format is built once and shared by all four date texts. A null current payment
     * hides the current card and returns before the next card is touched, so the next card keeps
     * whatever it showed before.
     */
    private fun bindPayments() {
        val format = getString2(R.string.year_month_day)
            .let { newFormat(it) }

        val plan = this.billItemRecord.currentPlan
        val payment = this.billItemRecord.currentPayment

        if (payment == null) {
            binding.clStatus.visibility = View.GONE
            return
        }

        // Each line is the localized label, a space, then the value.
        binding.tvCurrentPlan.text =
            getString2(R.string.subscription_plan) + " " + payment.planName
        binding.tvCurrentExpires.text = String.format(
            getString2(R.string.expires_on),
            format.format(payment.expirationTime)
        )
        binding.tvCurrentEffective.text = String.format(
            getString2(R.string.effective_on),
            format.format(payment.effectiveTime)
        )
        bindCancelButton(binding.tvCancel, payment)
        bindStatus(binding.tvOrderStatus, payment, false)
        // A null orderId leaves just the label and a trailing space.
        binding.tvOrderNumber.text =
            getString2(R.string.order_number) + " " + payment.orderId.orEmpty()

        val nextPlan = this.billItemRecord.nextPlan
        val nextPayment = this.billItemRecord.nextPayment
        // With no next payment only the next card is hidden, and the current card stays bound.
        if (nextPayment == null) {
            binding.clNextSubscription.visibility = View.GONE
            return
        }

        binding.tvNextPlan.text =
            getString2(R.string.subscription_plan) + " " + nextPayment.planName

        binding.tvNextExpires.text = String.format(
            getString2(R.string.expires_on),
            format.format(nextPayment.expirationTime)
        )
        binding.tvNextEffective.text = String.format(
            getString2(R.string.effective_on),
            format.format(nextPayment.effectiveTime)
        )
        bindStatus(binding.tvNextOrderStatus, nextPayment, true)
        binding.tvNextOrderNumber.text =
            getString2(R.string.order_number) + " " + (nextPayment.orderId.orEmpty())
        // The next payment has its own timer entry, keyed by its own id.
        bindCancelButton(binding.tvNextCancel, nextPayment)
    }
}
