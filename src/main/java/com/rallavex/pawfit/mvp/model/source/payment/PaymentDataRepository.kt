/*
 * Routes payment, billing-item and pay-customer requests between a local and a remote
 * PaymentDataSource, while itself implementing that same interface. Server calls such as pricing,
 * paying, transfers and payment links go to the remote source. Pending times, cached maps and
 * saved HTML stay in the local source. Several reads fetch remotely and then hand each result to
 * the local source, and some recover from a specific JsonResponse.Error code by falling back to
 * another fetch. queryBillingItems ties these together: it runs the pay-customer lookup before
 * reading billing items locally and copying them into the user record.
 */
package com.rallavex.pawfit.mvp.model.source.payment

import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.mvp.model.jsonbean.AccountClosure
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentToken
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerSubscribable
import com.rallavex.pawfit.mvp.model.jsonbean.UpgradePremiumPrice
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

/**
 * Both sources are supplied by the caller, and which one acts as local or remote is decided only
 * by the constructor argument order.
 */
class PaymentDataRepository(
    private val localDataSource: PaymentDataSource,
    private val remoteDataSource: PaymentDataSource
    ) : PaymentDataSource {
    /**
     * Reads and writes pass straight through to the local source, so this repository holds no map
     * of its own.
     */
    override var billingItemTipMap: LinkedHashMap<Long, Long>
        get() = localDataSource.billingItemTipMap
        set(value) {
            localDataSource.billingItemTipMap = value
        }

    override suspend fun queryUpgradePrice(
        user: UserRecord,
        item: Long,
        plan: Long
    ): UpgradePremiumPrice? = remoteDataSource.queryUpgradePrice(user, item, plan)

    override suspend fun transferBillingItem(
        user: UserRecord,
        billingItemRecord: BillingItemRecord,
        toIdentity: String
    ): Boolean? = remoteDataSource.transferBillingItem(user, billingItemRecord, toIdentity)

    override suspend fun payBillingItem(
        user: UserRecord,
        item: BillingItemRecord,
        plan: Long,
        paymentMethod: String
    ): PayResult? = remoteDataSource.payBillingItem(user, item, plan, paymentMethod)

    override fun payByCode(
        user: UserRecord,
        code: String,
        item: Long
    ): Observable<PayResult> = remoteDataSource.payByCode(user, code, item)


    /**
     * Pending state lives only in the local source, and markPaymentPending, getPaymentPendingTime
     * and clearPaymentCache all act on it.
     */
    override fun getPaymentPendingTime(paymentId: Long): Long? = localDataSource.getPaymentPendingTime(paymentId)

    override fun markPaymentPending(paymentId: Long) = localDataSource.markPaymentPending(paymentId)

    override fun clearPaymentCache() = localDataSource.clearPaymentCache()

    /**
     * Every customer the remote source emits is handed to setPayCustomer before it reaches
     * subscribers. A JsonResponse.Error with code 201 clears the stored customer by passing null,
     * but doOnError does not swallow the error, so it still reaches the caller.
     */
    override fun queryPayCustomerLatest(user: UserRecord): Observable<PayCustomerRecord> {
        return remoteDataSource.queryPayCustomerLatest(user)
            .observeOnIo()
            .doOnNext { setPayCustomer(user, it) }
            .observeOnIo()
            .doOnError { error ->
                if (error is JsonResponse.Error && error.code == 201) {
                    setPayCustomer(user, null)
                }
            }
    }

    /**
     * Only a code-201 error from queryPayCustomerLatest is recovered from, by calling
     * queryPayCustomer, which goes back to the remote source. Any other error is re-emitted
     * unchanged.
     */
    override fun queryPayCustomerCache(user: UserRecord): Observable<PayCustomerRecord> {
        return queryPayCustomerLatest(user)
            .onErrorResumeNext { throwable: Throwable ->
                resumeBillingAccount(user, throwable)
            }
    }

    private fun resumeBillingAccount(
        user: UserRecord,
        throwable: Throwable
    ): Observable<PayCustomerRecord> {
        return if (throwable is JsonResponse.Error && throwable.code == 201) {
            queryPayCustomer(user)
        } else {
            Observable.error(throwable)
        }
    }

    /**
     * Like queryPayCustomerLatest, each result is stored through setPayCustomer, but no error is
     * handled here.
     */
    override fun queryPayCustomer(user: UserRecord): Observable<PayCustomerRecord> {
        return remoteDataSource.queryPayCustomer(user)
            .observeOnIo()
            .doOnNext { setPayCustomer(user, it) }
    }

    override fun queryBillingItemCache(user: UserRecord, identity: String): Observable<BillingItemRecord> {
        return localDataSource.queryBillingItemCache(user, identity)
    }

    override fun findBillingItem(
        user: UserRecord,
        identity: String
    ): Observable<BillingItemRecord> =
            remoteDataSource.findBillingItem(user, identity)

    /**
     * The error code that triggers the fallback depends on the source. With fromRemote true, a
     * code 311 from findBillingItem leads to fetchBillingItem; with false, a code 201 from the
     * local cache does the same. For example, a local miss reported as 201 with fromRemote false
     * fetches remotely and saves the record, while a 311 on that path is passed on as an error.
     */
    override fun queryOrCreateBillingItem(
        user: UserRecord,
        identity: String,
        fromRemote: Boolean
    ): Observable<BillingItemRecord> {
        val errorCode = if (fromRemote) 311 else 201
        return (if (fromRemote){
            findBillingItem(user, identity)
        }else{
            queryBillingItemCache(user, identity)
        }).onErrorResumeNext { throwable: Throwable ->
            resumeBillingItem(errorCode, user, identity , throwable)
        }
    }

    private fun resumeBillingItem(
        errorCode: Int,
        user: UserRecord,
        identity: String,
        throwable: Throwable
    ): Observable<BillingItemRecord> {
        return if (throwable is JsonResponse.Error && throwable.code == errorCode){
            fetchBillingItem(user, identity)
        }else Observable.error(throwable)
    }

    /**
     * With fromRemote true, the pay-customer lookup must emit first, and any error it does not
     * recover from ends the stream before items are read. With false, a single placeholder
     * emission starts the local read at once. Because flatMap is used, each emission of the first
     * step triggers another local query.
     */
    override fun queryBillingItems(
        user: UserRecord,
        fromRemote: Boolean
    ): Observable<List<BillingItemRecord>> {
        val pre = if (fromRemote){
            queryPayCustomerCache(user)
        }else{
            Observable.just(0)
        }
        return pre
            .flatMap {
                localDataSource.queryBillingItems(user, fromRemote)
            }
            .observeOnMainThread()
            //缓存到用户表中
            .doOnNext {
                user.userFlavors.setNewBillingItems(it)
            }
    }

    override fun reportPaymentStatus(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Observable<Boolean> = remoteDataSource.reportPaymentStatus(user, payment)

    /**
     * Each status from the server is also passed to updatePaymentStatus, with the same identity
     * and paymentId, before it is emitted.
     */
    override fun queryPaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long
    ): Observable<PaymentStatusRecord> = remoteDataSource.queryPaymentStatus(user, identity, paymentId)
            .doOnNext { updatePaymentStatus(user, identity, paymentId, it) }


    override fun syncPaymentStatus(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Observable<Boolean> = remoteDataSource.syncPaymentStatus(user, payment)

    override fun updatePaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long,
        status: PaymentStatusRecord
    ): Observable<Boolean> = localDataSource.updatePaymentStatus(user, identity, paymentId, status)

    override fun confirmPayment(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Observable<Boolean> = remoteDataSource.confirmPayment(user, payment)

    override fun payPlan(
        user: UserRecord,
        plan: PricePlanData,
        item: Long,
        recurring: Boolean,
        paymentMethod: String
    ): Observable<PayResult> = remoteDataSource.payPlan(user, plan, item, recurring, paymentMethod)

    override fun queryPaymentToken(user: UserRecord): Observable<PaymentToken> = remoteDataSource.queryPaymentToken(user)

    override suspend fun closeAccount(user: UserRecord): AccountClosure? = remoteDataSource.closeAccount(user)

    override fun queryPlanPayable(
        user: UserRecord,
        billingItemId: Long,
        plan: Long
    ): Observable<PlanPayable> = remoteDataSource.queryPlanPayable(user, billingItemId, plan)

    /**
     * The remote result is saved to storePath through saveHtml, and each save result is then
     * mapped to an empty string. The HTML itself is therefore never passed to subscribers.
     */
    override fun createPaymentUrl(
        user: UserRecord,
        planId: Long,
        paymentId: Long,
        storePath: String,
        paymentMethod: String
    ): Observable<String> {
        return remoteDataSource.createPaymentUrl(user,
                planId, paymentId, storePath, paymentMethod)
            .flatMap {
                saveHtml(user, it, storePath)
                    .map { "" }
            }
    }

    override fun saveHtml(
        user: UserRecord,
        html: String,
        storePath: String
    ): Observable<Boolean> = localDataSource.saveHtml(user, html, storePath)

    /**
     * Each fetched record is saved locally with blockingFirst before it is emitted, so subscribers
     * see it only after the save returns its first value. If the save fails or emits nothing,
     * blockingFirst throws and the stream errors.
     */
    override fun fetchBillingItem(
        user: UserRecord,
        identity: String
    ): Observable<BillingItemRecord> = remoteDataSource.fetchBillingItem(user, identity)
            .observeOnMainThread()
            .doOnNext { saveBillingItem(user, it).blockingFirst() }

    override fun saveBillingItem(
        user: UserRecord,
        billingItemRecord: BillingItemRecord
    ): Observable<Long> = localDataSource.saveBillingItem(user, billingItemRecord)

    override suspend fun sendPaymentEmail(
        user: UserRecord,
        email: String,
        planId: Long,
        identity: String
    ): Boolean? = remoteDataSource.sendPaymentEmail(user, email, planId, identity)

    override suspend fun loadBillingItemId(user: UserRecord, item: Long): Long? = remoteDataSource.loadBillingItemId(user, item)

    /**
     * model may be null and is passed to the remote source unchanged.
     */
    override fun queryPriceplan(user: UserRecord, model: String?): Observable<List<PricePlanData>> = remoteDataSource.queryPriceplan(user, model)

    override fun queryTrackerSubscribable(
        user: UserRecord,
        identity: String
    ): Observable<TrackerSubscribable> = remoteDataSource.queryTrackerSubscribable(user, identity)

    override fun queryPaymentRecords(
        user: UserRecord,
        target: String,
        billingItemId: Long
    ): Observable<List<PaymentRecord>> = remoteDataSource.queryPaymentRecords(user, target, billingItemId)


    /**
     * A null customer is passed through as it is; queryPayCustomerLatest relies on this to clear
     * the stored customer.
     */
    override fun setPayCustomer(user: UserRecord, customer: PayCustomerRecord?) {
        localDataSource.setPayCustomer(user, customer)
    }

    /**
     * Like the other status maps, this property is kept only in the local source.
     */
    @Deprecated("")
    override var trackerStatusMap: LinkedHashMap<Long, String>
        get() = localDataSource.trackerStatusMap
        set(value) {
            localDataSource.trackerStatusMap = value
        }

    override var targetStatusMap: LinkedHashMap<String, String>
        get() = localDataSource.targetStatusMap
        set(value) {
            localDataSource.targetStatusMap = value
        }
}
