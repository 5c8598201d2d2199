/*
 * Keeps payment state on the device. Three status maps and a pending-payment map live in the
 * holder from SecurelyDataHolder.forBilling(), while pay customers, payment status and billing
 * items go through UserDao and the user's in-memory flavors. The constructor loads every map,
 * drops pending payments at or past the ten-minute timeout and writes the pending map back.
 * Observable methods wrap their work in fromCallable or create and move it to the IO scheduler, so
 * it runs on subscription. Most other members delegate to notImplement(), which serves as a
 * Nothing-typed body and so never returns normally.
 */
package com.rallavex.pawfit.mvp.model.source.payment.local

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.jsonbean.AccountClosure
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.jsonbean.UpgradePremiumPrice
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataSource

import io.reactivex.Observable

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**
 * paymentDao is the only database handle. The same UserDao serves pay customers, payment status
 * and billing items.
 */
class PaymentLocalDataSource(
    private val paymentDao: UserDao
) : PaymentDataSource {

    companion object {
        /**
         * These are the keys under which each map is stored in billingData. Renaming one leaves
         * the data saved under the old key unread.
         */
        private const val BILLING_ITEM_TIP_MAP_KEY = "billingItemTipMap"
        private const val TRACKER_STATUS_MAP_KEY = "trackerStatusMap"
        private const val TARGET_STATUS_MAP_KEY = "targetStatusMap"
        private const val PAYMENT_PENDING_MAP_KEY = "paymentPendingMap"
        /**
         * 10 * 60 * 1000 = 600,000 ms, which is ten minutes. Both the constructor prune and
         * getPaymentPendingTime treat an age equal to this as expired.
         */
        private const val PAYMENT_PENDING_TIMEOUT_MS = 10 * 60 * 1000L
    }

    /**
     * This is declared before the map properties. That way it is already initialized when the init
     * block's assignments run their setters, which write to it.
     */
    private val billingData = SecurelyDataHolder.forBilling()

    /**
     * Maps a payment id to the millisecond time it was marked pending. It has no persisting
     * setter, so every change must be followed by savePaymentPending.
     */
    private var paymentPendingMap: HashMap<Long, Long> = HashMap()

    /**
     * Only assigning a whole map runs this setter and saves it. Adding or removing entries in
     * place changes memory alone until the next assignment.
     */
    override var billingItemTipMap: LinkedHashMap<Long, Long> = LinkedHashMap()
        set(value) {
            field = value
            billingData.putObject(BILLING_ITEM_TIP_MAP_KEY, value)
        }

    override var trackerStatusMap: LinkedHashMap<Long, String> = LinkedHashMap()
        set(value) {
            field = value
            billingData.putObject(TRACKER_STATUS_MAP_KEY, value)
        }

    override var targetStatusMap: LinkedHashMap<String, String> = LinkedHashMap()
        set(value) {
            field = value
            billingData.putObject(TARGET_STATUS_MAP_KEY, value)
        }

    /**
     * Each of the first three assignments goes through its setter, so every loaded map is written
     * straight back to storage.
     */
    init {
        // The TypeToken carries the full generic type, so Gson rebuilds a LinkedHashMap with Long
        // keys. An empty map is the fallback default.
        billingItemTipMap = billingData.getObjectByTypeOrDefault<LinkedHashMap<Long, Long>>(
            BILLING_ITEM_TIP_MAP_KEY,
            object : TypeToken<LinkedHashMap<Long, Long>>() {}.type,
            LinkedHashMap()
        )
        trackerStatusMap = billingData.getObjectByTypeOrDefault<LinkedHashMap<Long, String>>(
            TRACKER_STATUS_MAP_KEY,
            object : TypeToken<LinkedHashMap<Long, String>>() {}.type,
            LinkedHashMap()
        )
        targetStatusMap = billingData.getObjectByTypeOrDefault<LinkedHashMap<String, String>>(
            TARGET_STATUS_MAP_KEY,
            object : TypeToken<LinkedHashMap<String, String>>() {}.type,
            LinkedHashMap()
        )
        // This assigns the plain private property, so unlike the three above nothing is saved
        // here. The save comes after pruning.
        paymentPendingMap = billingData.getObjectByTypeOrDefault<HashMap<Long, Long>>(
            PAYMENT_PENDING_MAP_KEY,
            object : TypeToken<HashMap<Long, Long>>() {}.type,
            HashMap()
        )
        // Drop pending payments that are older than the timeout
        paymentPendingMap.entries.removeAll {
            // Example: an entry marked at 1,000,000 and checked at 1,600,000 has an age of
            // 600,000. That equals the timeout, so the entry is removed.
            System.currentTimeMillis() - it.value >= PAYMENT_PENDING_TIMEOUT_MS
        }
        // Persists the pruned map so expired ids do not come back on the next load.
        savePaymentPending()
    }

    private fun savePaymentPending() {
        billingData.putObject(PAYMENT_PENDING_MAP_KEY, paymentPendingMap)
    }

    /**
     * Like the other Nothing-typed overrides here, this has no local data and never returns
     * normally.
     */
    override fun queryPriceplan(user: UserRecord, model: String?): Nothing {
        notImplement()
    }

    override fun queryOrCreateBillingItem(
        user: UserRecord,
        identity: String,
        fromRemote: Boolean
    ): Nothing {
        notImplement()
    }

    override fun findBillingItem(
        user: UserRecord,
        identity: String
    ): Nothing {
        notImplement()
    }

    override fun fetchBillingItem(user: UserRecord, identity: String): Nothing {
        notImplement()
    }

    override fun setPayCustomer(user: UserRecord, customer: PayCustomerRecord?) {
        // Updates the cached copy on the user first, then the database, both on the caller's
        // thread.
        user.userFlavors.setPayCustomerRecord(customer)
        paymentDao.updatePayCustomer(user.id, customer)
    }

    override fun queryPayCustomer(user: UserRecord): Nothing {
        notImplement()
    }

    override fun queryPayCustomerCache(user: UserRecord): Nothing {
        notImplement()
    }

    override fun confirmPayment(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Nothing {
        notImplement()
    }

    override fun syncPaymentStatus(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Nothing {
        notImplement()
    }

    override fun reportPaymentStatus(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Nothing {
        notImplement()
    }

    override fun queryPayCustomerLatest(user: UserRecord): Nothing {
        notImplement()
    }

    override fun queryTrackerSubscribable(
        user: UserRecord,
        identity: String
    ): Nothing {
        notImplement()
    }

    override fun createPaymentUrl(
        user: UserRecord,
        planId: Long,
        paymentId: Long,
        storePath: String,
        paymentMethod: String
    ): Nothing {
        notImplement()
    }

    override fun queryPaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long
    ): Nothing {
        notImplement()
    }

    override fun updatePaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long,
        status: PaymentStatusRecord
    ): Observable<Boolean> {
        // The DAO call runs only on subscription, on the IO scheduler. An exception from it
        // reaches the subscriber as onError instead of true.
        return Observable.fromCallable {
            paymentDao.updatePaymentStatus(
                user.id,
                identity,
                paymentId,
                status
            )
            true
        }.subscribeOnIo()
    }

    override fun payPlan(
        user: UserRecord,
        plan: PricePlanData,
        item: Long,
        recurring: Boolean,
        paymentMethod: String
    ): Nothing {
        notImplement()
    }


    override suspend fun payBillingItem(
        user: UserRecord,
        item: BillingItemRecord,
        plan: Long,
        paymentMethod: String
    ): PayResult? {
        notImplement()
    }

    override suspend fun transferBillingItem(
        user: UserRecord,
        billingItemRecord: BillingItemRecord,
        toIdentity: String
    ): Boolean? {
        notImplement()
    }

    override suspend fun queryUpgradePrice(
        user: UserRecord,
        item: Long,
        plan: Long
    ): UpgradePremiumPrice? {
        notImplement()
    }

    override fun queryPlanPayable(
        user: UserRecord,
        billingItemId: Long,
        plan: Long
    ): Nothing {
        notImplement()
    }

    override fun saveBillingItem(
        user: UserRecord,
        billingItemRecord: BillingItemRecord
    ): Observable<Long> {
        // This runs at call time, before any subscription. The in-memory item is therefore
        // replaced even if the Observable is never subscribed or the insert fails.
        user.userFlavors.addOrReplaceBillingItem(billingItemRecord)
        return Observable.fromCallable {
            paymentDao.insertBillingItem(billingItemRecord)
            billingItemRecord.id
        }.subscribeOnIo()
    }

    override fun queryBillingItems(
        user: UserRecord,
        fromRemote: Boolean
    ): Observable<List<BillingItemRecord>> {
        return Observable.fromCallable {
            // A null result becomes an empty list, because an RxJava 2 Observable cannot emit
            // null. fromRemote plays no part here.
            paymentDao.queryBillingItems(user.id) ?: mutableListOf()
        }.subscribeOnIo()
    }

    override suspend fun loadBillingItemId(user: UserRecord, item: Long): Long? {
        notImplement()
    }

    override fun queryBillingItemCache(
        user: UserRecord,
        identity: String
    ): Observable<BillingItemRecord> {
        return Observable.create {
            // run yields the Unit from onComplete, which is non-null. The elvis branch, which
            // signals the error built by createErrorResp with 201, is therefore taken only when
            // the query returns null.
            paymentDao.queryBillingItem(user.id, identity)?.run {
                it.onNext(this)
                it.onComplete()
            } ?: it.onError(JsonResponse.createErrorResp<Unit>(201).error)
        }.subscribeOnIo()
    }

    override fun queryPaymentToken(user: UserRecord): Nothing {
        notImplement()
    }

    override fun queryPaymentRecords(user: UserRecord, target: String, billingItemId: Long): Nothing {
        notImplement()
    }

    override fun payByCode(
        user: UserRecord,
        code: String,
        item: Long
    ): Nothing {
        notImplement()
    }

    override fun markPaymentPending(paymentId: Long) {
        // A repeated id overwrites its timestamp, which restarts its ten-minute window.
        paymentPendingMap[paymentId] = System.currentTimeMillis()
        savePaymentPending()
    }

    override fun getPaymentPendingTime(paymentId: Long): Long? {
        val pendingTime = paymentPendingMap[paymentId] ?: return null
        // This holds the time elapsed since marking, not the time left. For a mark at 1,000,000
        // queried at 1,250,000, it returns 250,000; at 1,600,000 it reaches the timeout.
        val remaining = System.currentTimeMillis() - pendingTime
        return if (remaining >= PAYMENT_PENDING_TIMEOUT_MS) {
            // Expired entries are removed lazily here and saved, so a later mark for the same id
            // starts fresh.
            paymentPendingMap.remove(paymentId)
            savePaymentPending()
            null
        } else {
            remaining
        }
    }

    /** Save the HTML file to storePath with overriding */
    override fun saveHtml(user: UserRecord, html: String, storePath: String): Observable<Boolean> {
        return Observable.create { emitter ->
            try {
                val f = File(storePath)
                // A path that is not a regular file, such as a directory, is deleted first. If a
                // non-empty directory cannot be deleted, exists stays true and the FileWriter then
                // throws into onError.
                if (!f.isFile) {
                    f.delete()
                }
                if (!f.exists()) {
                    f.createNewFile()
                }
                // append is false, so an existing file is truncated and overwritten. use closes
                // the writer even when write throws.
                BufferedWriter(FileWriter(f, false)).use { writer ->
                    writer.write(html)
                }
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Throwable) {
                // Any failure, including IO errors from the steps above, ends the stream with
                // onError rather than emitting false.
                emitter.onError(e)
            }
        }.subscribeOnIo()
    }

    override suspend fun closeAccount(user: UserRecord): AccountClosure? {
        notImplement()
    }

    override suspend fun sendPaymentEmail(
        user: UserRecord,
        email: String,
        planId: Long,
        identity: String
    ): Boolean? {
        notImplement()
    }

    override fun clearPaymentCache() {
        // This clears the whole holder, including the pending map. The map properties in memory
        // keep their contents, and a later assignment or savePaymentPending writes them back.
        billingData.clearAll()
    }
}
