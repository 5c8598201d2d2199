/*
 * Follows one payment for targetId through to device activation and reports each stage as a Status
 * string through statusCallback. start() resets the flags and registers local broadcast receivers
 * for payment responses and, when checkTrackActive is set, for tracker activation; stop() cancels
 * the timers, disposes both presenters and unregisters those receivers. A payment wait begins with
 * startPayCountDown() or waitForPay(). A SUCCESS broadcast or handlePaySuccess() then either
 * reports activation at once or waits for an ACTIVE broadcast, querying the tracker type itself
 * after 60 seconds. Most entry points do nothing until start() has run, and successHandled and
 * activeHandled keep each outcome from being reported twice.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.PaymentRespBroadcast
import com.rallavex.pawfit.broadcast.TrackerTypeBroadcast
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.runDelayed
import com.rallavex.pawfit.mvp.contract.BillingItemCheckContract
import com.rallavex.pawfit.mvp.contract.TrackerTypeContract
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * 支付状态监听器
 */
class PayStatusHolder(
    private val act: Context,
    private val targetId: String,
    trackerType: TrackerType? = null,
    paymentId: Long? = null,
    private val checkTrackActive: Boolean = true
) : BillingItemCheckContract.IView,
    TrackerTypeContract.IView {

    companion object Status {
        /**
         * 支付成功，等待设备激活
         */
        const val PAY_SUCCESS_STATUS = "PaySuccess"

        /**
         * 支付过期状态
         */
        const val PAY_OUT_TIME_STATUS = "PayOutTime"

        /**
         * 激活失败
         */
        const val PAY_ACTIVE_FAIL_STATUS = "PayActiveFail"

        /**
         * 支付成功但激活失败
         */
        const val PAY_SUCCESS_ACTIVE_FAIL_STATUS = "PaySuccessActiveFail"

        /**
         * 支付且激活成功状态
         */
        const val PAY_ACTIVE_SUCCESS_STATUS = "PayActiveSuccess"

        fun getProcessingText(): String {
            return getString2(R.string.Processing)
        }
    }

    /**
     * 当前状态回调
     */
    var statusCallback: ((status: String) -> Unit)? = null


    /**
     * tracker type
     */
    var trackerType: TrackerType? = trackerType
        private set

    /**
     * payment id
     */
    var paymentId: Long? = paymentId
        private set

    /**
     * Both presenters are resolved lazily from the App's Koin container with this holder passed as
     * their view, so the first use of either one creates it.
     */
    private val trackerTypePresenter: TrackerTypeContract.Presenter by getApp().inject {
        parametersOf(this)
    }

    private val billingItemCheckPresenter: BillingItemCheckContract.Presenter by getApp().inject {
        parametersOf(this)
    }

    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(act) }
    private val paymentRespBroadcast by lazy { PaymentRespBroadcast() }
    private val trackerTypeBroadcast by lazy { TrackerTypeBroadcast() }

    //是否已经开始
    private var started = false

    //支付倒计时任务
    private var payDisposable: Disposable? = null

    //设备type查询
    private var trackerDisposable: Disposable? = null

    //标记是否等待支付中
    private var waitingForPay = false

    //标识是否已处理等待支付成功
    private var successHandled = false

    //标识是否已处理激活成功,避免多次处理
    private var activeHandled = false

    private fun getApp(): App {
        return App.instance
    }


    /**
     * The started check means a late broadcast or query result arriving after stop() reports
     * nothing.
     */
    private fun notifyActiveFail() {
        if (started) {
            payDisposable = payDisposable?.disposeAndNull()
            waitingForPay = false
            statusCallback?.invoke(PAY_ACTIVE_FAIL_STATUS)
        }
    }

    /**
     * Runs when the 60-second payment countdown elapses. With no paymentId it reports a timeout at
     * once. Otherwise it asks the server for that payment's status: SUCCESS goes into the success
     * path, FAIL is reported as an activation failure, and any other value counts as a timeout.
     */
    private fun checkPayOutTime() {
        if (started) {
            payDisposable = payDisposable?.disposeAndNull()
            val paymentId = paymentId
            if (paymentId == null) {
                statusCallback?.invoke(PAY_OUT_TIME_STATUS)
            } else {
                //主动查询订单详情
                billingItemCheckPresenter.queryPaymentDetail(targetId, paymentId) {
                    when (it) {
                        "SUCCESS" -> {//支付成功
                            handlePaySuccess()
                        }
                        "FAIL" -> {//支付失败
                            notifyActiveFail()
                        }
                        else -> {
                            statusCallback?.invoke(PAY_OUT_TIME_STATUS)
                        }
                    }
                }
            }
        }
    }

    /**
     * activeHandled lets only one of the ACTIVE broadcast and the delayed tracker check report
     * success. Disposing trackerDisposable cancels the pending 60-second check once a broadcast
     * has already confirmed activation.
     */
    private fun notifyActiveSuccess() {
        if (activeHandled) {
            return
        }
        if (started) {
            trackerDisposable = trackerDisposable?.disposeAndNull()
            statusCallback?.invoke(PAY_ACTIVE_SUCCESS_STATUS)
            activeHandled = true
        }
    }


    /**
     * This is the fallback after the activation wait: a null tracker type or an inactive one is
     * reported as PAY_SUCCESS_ACTIVE_FAIL_STATUS.
     */
    private fun checkTrackerActive() {
        trackerTypePresenter.queryTrackerType(targetId) { type, _ ->
            if (type != null && type.isActive()) {//已激活
                notifyActiveSuccess()
            } else {//未激活，失败
                statusCallback?.invoke(PAY_SUCCESS_ACTIVE_FAIL_STATUS)
            }
        }
    }

    /**
     * A second call while started is ignored. The reset below lets a holder that was stopped be
     * started again from a clean state.
     */
    fun start() {
        if (started) {
            return
        }
        //重置状态
        payDisposable = payDisposable?.disposeAndNull()
        trackerDisposable = trackerDisposable?.disposeAndNull()
        successHandled = false
        activeHandled = false
        waitingForPay = false
        //支付广播
        paymentRespBroadcast.setOnPaymentResponse {
            // A response counts only when it matches the current paymentId and a wait is in
            // progress. A SUCCESS that arrives before waitForPay()/startPayCountDown(), or after
            // the countdown cleared waitingForPay, is dropped.
            if (paymentId != null && it.payment == paymentId) {
                if (waitingForPay && it.status == "SUCCESS") {
                    handlePaySuccess()
                }

                if (waitingForPay && it.status == "FAIL") {
                    notifyActiveFail()
                }
            }
        }
        localBroadcastManager.registerReceiver(paymentRespBroadcast, PaymentRespBroadcast.paymentFilter())
        //监听激活广播,有需要才监听
        if (checkTrackActive) {
            trackerTypeBroadcast.setOnTrackerTypeResponse {
                // Activation counts only for this target, and only when the known trackerType is
                // missing or not yet active.
                if (it.target == targetId && (trackerType == null || trackerType?.isActive() == false) && it.status == "ACTIVE") {
                    notifyActiveSuccess()
                }
            }
            localBroadcastManager.registerReceiver(trackerTypeBroadcast, TrackerTypeBroadcast.trackerTypeFilter())
        }
        started = true
    }

    val isWaitingPay: Boolean get() = waitingForPay

    /**
     * This is true only while a countdown timer exists and has not been disposed. waitForPay()
     * sets waitingForPay without a timer, so isWaitingPay can be true while this is false.
     */
    fun isPayListening():Boolean{
        return payDisposable != null && payDisposable?.isDisposed == false
    }

    /**
     * Unlike notifyActiveFail, this leaves waitingForPay as it is.
     */
    fun onActiveFailed() {
        if (started) {
            payDisposable = payDisposable?.disposeAndNull()
            statusCallback?.invoke(PAY_ACTIVE_FAIL_STATUS)
        }
    }

    fun markPaySuccess() {
        handlePaySuccess()
    }

    /**
     * 核心
     */
    fun handlePaySuccess() {
        // Success is recorded only when started, so a call made before start() changes nothing.
        // When activation still has to be confirmed, PAY_SUCCESS_STATUS is sent and a 60-second
        // check is scheduled; an earlier ACTIVE broadcast cancels that check through
        // notifyActiveSuccess.
        if (successHandled) {//已经处理过支付成功
            return
        }
        if (started) {
            successHandled = true
            payDisposable = payDisposable?.disposeAndNull()
            waitingForPay = false
            if (checkTrackActive && (trackerType == null || trackerType?.isActive() == false)) {//如果没有激活，等待激活
                statusCallback?.invoke(PAY_SUCCESS_STATUS)
                //等待激活广播
                trackerDisposable = runDelayed(60L, TimeUnit.SECONDS) {
                    // Clearing the field first means stop() and notifyActiveSuccess later see no
                    // timer left to dispose.
                    trackerDisposable = null
                    checkTrackerActive()
                }
            } else {//无需等待激活，直接通知成功结果
                notifyActiveSuccess()
            }
        }
    }


    /**
     * Cancels any countdown and waits for a payment broadcast with no time limit.
     */
    fun waitForPay() {
        if (successHandled) {//已经处理过支付成功
            return
        }
        if (started) {
            payDisposable = payDisposable?.disposeAndNull()
            waitingForPay = true
        }
    }

    /**
     * Returns true only when a new countdown was started. It returns false after success, before
     * start(), or while a countdown is still running. For example, a second call within 60 seconds
     * returns false and keeps the first deadline.
     */
    fun startPayCountDown(): Boolean {
        if (successHandled) {//已经处理过支付成功
            return false
        }
        if (!started) {
            return false
        }
        if (payDisposable == null || payDisposable?.isDisposed == true) {//之前未启动
            // This drops the reference to a timer that has already been disposed before the new
            // one is stored.
            payDisposable = payDisposable?.disposeAndNull()
            waitingForPay = true
            payDisposable = runDelayed(60L, TimeUnit.SECONDS) {
                waitingForPay = false
                checkPayOutTime()
            }
            return true
        }
        return false
    }

    /**
     * Disposing the presenters cancels in-flight queries. The tracker receiver is unregistered
     * under the same checkTrackActive condition that registered it.
     */
    fun stop() {
        if (started) {
            //重置状态
            waitingForPay = false
            payDisposable = payDisposable?.disposeAndNull()
            trackerDisposable = trackerDisposable?.disposeAndNull()
            //请求取消
            trackerTypePresenter.dispose()
            billingItemCheckPresenter.dispose()
            localBroadcastManager.unregisterReceiver(paymentRespBroadcast)
            if (checkTrackActive) {
                localBroadcastManager.unregisterReceiver(trackerTypeBroadcast)
            }
            started = false
        }
    }

    val isStarted: Boolean get() = started


    /**
     * The presenters report results through the lambdas passed to their query calls, so these view
     * callbacks are left empty.
     */
    override fun showFail(tag: String, msg: String?) {
    }

    override fun showSuccess(tag: String, msg: String?) {
    }
}
