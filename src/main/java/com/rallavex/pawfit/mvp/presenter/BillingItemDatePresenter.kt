package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.dayDiff
import com.rallavex.pawfit.ext.expireTime
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.isPaymentRecurring
import com.rallavex.pawfit.ext.isShowable
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.planName
import com.rallavex.pawfit.mvp.contract.BillingItemDateContract
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.orhanobut.logger.Logger
import io.reactivex.Observable

class BillingItemDatePresenter(
    private val view: BillingItemDateContract.IView,
    private val paymentDataRepository: PaymentDataRepository,
) : BillingItemDateContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun queryBillingHistory() {
        val userRecord = getCurrentUserRecord()
        paymentDataRepository.queryPayCustomerLatest(userRecord)
            .onErrorResumeNext(::recoverMissingCustomer)
            .flatMap {
                // The customer result is ignored, so billing items are queried even after the 201
                // fallback.
                paymentDataRepository.queryBillingItems(userRecord, false)
            }
            .observeOnMainThread()
            .subscribe({
                calculateExpired(it)
            }, {
                view.showFail("QueryBillingItemDataSuccess", it.getErrorMessage())
            }).also { add(it) }
    }

    override fun calculateExpired(allItems: List<BillingItemRecord>) {
        val filterItems = allItems.filter { it.isShowable() }

        val pendingPayments: MutableMap<BillingItemRecord, Int> = mutableMapOf()

        // One instant is used for both the expiry comparisons and the stored tip times.
        val now = now()
        for (item in filterItems) {
            // Recurring payments renew on their own, so they never get an expiry reminder.
            if (item.isPaymentRecurring()) continue

            val expireTime = item.expireTime()
            if (expireTime != null) {

                // Items that have already expired get no reminder.
                if (expireTime < now.timeInMillis) continue

                // The +1 turns a zero day difference into 1; for example, a difference of 5 gives
                // 6 and is kept, while 6 gives 7 and is dropped by the < 7 check.
                val expireDay = calendarFromMillis(expireTime).dayDiff(now) + 1
                Logger.d("expireDay: ${item.identity} ${item.planName()} $expireDay")
                if (expireDay < 7) {
                    pendingPayments.put(item, expireDay)
                }
            }
        }

        val tipMap = paymentDataRepository.billingItemTipMap
        val outData = mutableMapOf<BillingItemRecord, Int>()
        val tipOutData = mutableMapOf<Long, Long>()

        Logger.d("expireDay: outData = $pendingPayments")
        Logger.d("expireDay: tipMap = $tipMap")

        for (pendingPayment in pendingPayments) {
            val item = pendingPayment.key
            val value = pendingPayment.value

            if (tipMap.containsKey(item.id)) {
                val it = tipMap[item.id]
                if (it != null) {
                    // Already reminded today: keep the previous tip time and skip the item
                    val isToday = calendarFromMillis(it).isToday()
                    if (isToday) {
                        tipOutData[item.id] = it
                        continue
                    }
                }
                // Items last reminded on an earlier day, or with a null tip time, are shown again
                // and stamped with now.
                outData.put(item, value)
                tipOutData[item.id] = now.timeInMillis
            } else {
                outData.put(item, value)
                tipOutData[item.id] = now.timeInMillis
            }

        }

        Logger.d("expireDay: showDialog $outData")
        view.showExpireItems(outData)
        // This replaces the whole tip map with entries for the current pending items only, so tip
        // times for items no longer pending are dropped.
        paymentDataRepository.billingItemTipMap = tipOutData

        view.showSuccess("QueryBillingItemDataSuccess")
    }

    // Error code 201 means no pay customer exists yet; continue with an empty record
    private fun recoverMissingCustomer(throwable: Throwable): Observable<PayCustomerRecord> {
        return if (throwable is JsonResponse.Error && throwable.code == 201) {
            Observable.just(PayCustomerRecord())
        } else {
            Observable.error(throwable)
        }
    }

}
