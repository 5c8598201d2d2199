package com.rallavex.pawfit.mvp.presenter

import android.util.Log
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.latestPayment
import com.rallavex.pawfit.ext.paymentCount
import com.rallavex.pawfit.mvp.contract.BillingItemCheckContract
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class BillingItemCheckPresenter(
    private val view: BillingItemCheckContract.IView,
    private val trackDataRepository: TrackDataRepository,
    private val paymentDataRepository: PaymentDataRepository
) : BillingItemCheckContract.Presenter,
    IDisposables by IDisposablesImpl() {

    /**
     * Resolved once on first access. confirmBillingItem uses this value, while the other methods
     * read the current user on each call.
     */
    val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    override fun checkBillingItem(
        identity: String,
        index: Int,//0 current payment，1 next payment
        callback: (PaymentStatusRecord?) -> Unit
    ) {
        add(
            paymentDataRepository
                .findBillingItem(getCurrentUserRecord(), identity)
                .observeOnMainThread()
                .subscribe({
                    // Any index other than 0 or 1 yields null.
                    when (index) {
                        0 -> callback(it.currentPayment)
                        1 -> callback(it.nextPayment)
                        else -> callback(null)
                    }
                }, {
                    Log.getStackTraceString(it)
                    callback(null)
                })
        )
    }

    override fun updatePaymentState(
        identity: String,
        paymentId: Long,
        state: String,
        callback: (Boolean) -> Unit
    ) {
        queryPaymentDetail(identity, paymentId) {
            // A null state never equals the non-null expected state, so errors and unmatched ids
            // report false.
            callback(it == state)
        }
    }

    override fun queryPaymentDetail(
        identity: String,
        paymentId: Long,
        callback: (String?) -> Unit
    ) {
        add(
            paymentDataRepository
                .findBillingItem(getCurrentUserRecord(), identity)
                .observeOnMainThread()
                .subscribe({
                    // currentPayment is matched first, so if both payments share the id, its state
                    // wins. An unmatched id gives null.
                    if (it.currentPayment?.id == paymentId) {
                        callback(it.currentPayment?.state)
                    } else if (it.nextPayment?.id == paymentId) {
                        callback(it.nextPayment?.state)
                    } else {
                        callback(null)
                    }
                }, {
                    Log.getStackTraceString(it)
                    callback(null)
                })
        )
    }

    /**
     * @param fromRemote if false, get data from local user
     */
    override fun verifyBillingItem(
        identify: String,
        fromRemote: Boolean,
        callback: (Boolean, String?) -> Unit
    ) {
        // error code 311 is treated as an empty billing list
        fun resume(e: Throwable): Observable<List<BillingItemRecord>> {
            val errorCode = e.errorCode
            // Any other code, or no code at all, goes on to the error handler, which reports false
            // with the error's message.
            return if (errorCode == null || errorCode != 311) {
                Observable.error(e)
            } else {
                Observable.just(listOf())
            }
        }

        val currentUser = getCurrentUserRecord()
        val observable: Observable<List<BillingItemRecord>> = if (fromRemote) {
            // The single remote item is wrapped in a list so both sources share the identity
            // filter below. take(1) limits the callback to one call.
            paymentDataRepository
                .findBillingItem(currentUser, identify)
                .map {
                    listOf(it)
                }
                .onErrorResumeNext(::resume)
                .delay(300, TimeUnit.MILLISECONDS)
                .take(1)
        } else {
            Observable.just(currentUser.userFlavors.billingItems)
        }

        add(
            observable.observeOnMainThread().subscribe({ list ->
                val status = list.firstOrNull {
                    it.identity == identify
                }

                // No matching billing item, or no latest payment, returns (true, null).
                if (status == null) {
                    callback(true, null)
                    return@subscribe
                }
                val payment = latestPayment(status)
                if (payment == null) {
                    callback(true, null)
                    return@subscribe
                }
                // Canceled, refunded, failed and expired payments all return (true, null) before
                // the active-state checks run.
                if (payment.isCanceled || payment.isRefund || payment.isFail || payment.isExpired) {
                    callback(true, null)
                    return@subscribe
                }
                if (payment.isActive) {
                    if (payment.isRecurring) {
                        callback(false, "Recurring")
                    } else if (paymentCount(status) < 2) {
                        callback(true, null)
                    } else {
                        callback(false, "OutSize")
                    }
                    return@subscribe
                }

                // A payment that can be cancelled but not resumed reports (false, "Pending"). Any
                // other remaining state falls through to (true, null).
                if (payment.canCancel && !payment.canResume) {
                    callback(false, "Pending")
                    return@subscribe
                }
                callback(true, null)

            }, {
                Log.getStackTraceString(it)
                callback(false, it.getErrorMessage())
            })
        )
    }

    override fun confirmBillingItem(identity: String, onResult: (Boolean) -> Unit) {
        val pet = getBasePetByIdentity(user, identity)
        // An identity with no pet counts as success without querying.
        if (pet == null) {
            onResult(true)
        } else {
            add(
                trackDataRepository.queryLocationCache(user, pet).observeOnMainThread().subscribe({
                    onResult(true)
                }, {
                    onResult(false)
                })
            )
        }
    }
}
