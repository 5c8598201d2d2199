/*
 * Declares the payment operations of the data layer: price plans, billing items, pay customers,
 * payment status, payment URLs and codes, upgrade prices, account closure, HTML saving, three
 * shared status maps and pending-payment marks. Most calls take a UserRecord and return an RxJava
 * Observable. Six are suspend functions that return nullable results. The pending-payment,
 * pay-customer and cache-clearing calls return directly.
 */
package com.rallavex.pawfit.mvp.model.source.payment

import com.rallavex.pawfit.mvp.model.jsonbean.AccountClosure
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

interface PaymentDataSource {

    /**
     * model defaults to null here, so callers can leave it out. Kotlin forbids an override from
     * redeclaring a default, so the local implementation inherits this one.
     */
    fun queryPriceplan(user: UserRecord, model: String? = null): Observable<List<PricePlanData>>

    /**
     * fromRemote defaults to false through the interface, under the same rule that overrides
     * cannot restate a default.
     */
    fun queryOrCreateBillingItem(
        user: UserRecord,
        identity: String,
        fromRemote: Boolean = false
    ): Observable<BillingItemRecord>

    fun findBillingItem(user: UserRecord, identity: String): Observable<BillingItemRecord>

    fun fetchBillingItem(user: UserRecord, identity: String): Observable<BillingItemRecord>

    /**
     * customer is nullable. The local implementation passes null straight to both the user's
     * flavors and the DAO.
     */
    fun setPayCustomer(user: UserRecord, customer: PayCustomerRecord?)

    fun queryPayCustomer(user: UserRecord): Observable<PayCustomerRecord>

    fun queryPayCustomerCache(user: UserRecord): Observable<PayCustomerRecord>

    fun confirmPayment(user: UserRecord, payment: PaymentStatusRecord): Observable<Boolean>

    fun syncPaymentStatus(user: UserRecord, payment: PaymentStatusRecord): Observable<Boolean>

    fun reportPaymentStatus(user: UserRecord, payment: PaymentStatusRecord): Observable<Boolean>

    fun queryPayCustomerLatest(user: UserRecord): Observable<PayCustomerRecord>

    fun queryTrackerSubscribable(user: UserRecord, identity: String): Observable<TrackerSubscribable>

    /**
     * Each of these three is a var, so every implementation must supply a setter. In the local
     * source only assigning a new map persists it; changing entries in place does not.
     */
    var trackerStatusMap: LinkedHashMap<Long, String>

    var billingItemTipMap: LinkedHashMap<Long, Long>

    var targetStatusMap: LinkedHashMap<String, String>

    fun createPaymentUrl(
        user: UserRecord,
        planId: Long,
        paymentId: Long,
        storePath: String,
        paymentMethod: String
    ): Observable<String>

    fun queryPaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long
    ): Observable<PaymentStatusRecord>

    /**
     * The local implementation emits true once the DAO update has returned.
     */
    fun updatePaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long,
        status: PaymentStatusRecord
    ): Observable<Boolean>

    fun payPlan(
        user: UserRecord,
        plan: PricePlanData,
        item: Long,
        recurring: Boolean,
        paymentMethod: String
    ): Observable<PayResult>

    /**
     * The local implementation emits the record's id as read after the insert.
     */
    fun saveBillingItem(user: UserRecord, billingItemRecord: BillingItemRecord): Observable<Long>

    /**
     * The local implementation reads only the database and ignores fromRemote.
     */
    fun queryBillingItems(user: UserRecord, fromRemote: Boolean): Observable<List<BillingItemRecord>>

    suspend fun loadBillingItemId(user: UserRecord, item: Long): Long?

    fun queryBillingItemCache(user: UserRecord, identity: String): Observable<BillingItemRecord>

    fun queryPaymentToken(user: UserRecord): Observable<PaymentToken>

    fun queryPaymentRecords(user: UserRecord, target: String, billingItemId: Long): Observable<List<PaymentRecord>>

    fun payByCode(user: UserRecord, code: String, item: Long): Observable<PayResult>

    suspend fun payBillingItem(
        user: UserRecord,
        item: BillingItemRecord,
        plan: Long,
        paymentMethod: String
    ): PayResult?

    suspend fun transferBillingItem(
        user: UserRecord,
        billingItemRecord: BillingItemRecord,
        toIdentity: String
    ): Boolean?

    suspend fun queryUpgradePrice(user: UserRecord, item: Long, plan: Long): UpgradePremiumPrice?

    fun queryPlanPayable(user: UserRecord, billingItemId: Long, plan: Long): Observable<PlanPayable>

    /**
     * In the local source this records the current time for the id. getPaymentPendingTime later
     * reads it.
     */
    fun markPaymentPending(paymentId: Long)

    /**
     * Null means the id was never marked or its mark has passed the timeout. Otherwise the local
     * source returns the milliseconds elapsed since the mark.
     */
    fun getPaymentPendingTime(paymentId: Long): Long?

    suspend fun closeAccount(user: UserRecord): AccountClosure?

    suspend fun sendPaymentEmail(
        user: UserRecord,
        email: String,
        planId: Long,
        identity: String
    ): Boolean?

    fun clearPaymentCache()

    /** Save the HTML file to storePath with overriding */
    fun saveHtml(user: UserRecord, html: String, storePath: String): Observable<Boolean>

}
