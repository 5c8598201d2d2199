/*
 * Implements PaymentDataSource by forwarding each payment operation to PaymentApi together with
 * the user's uid and sid. The Observable methods share one pipeline: subscribe on the IO
 * scheduler, retry the raw request, unwrap the response with convertResponses, then map the
 * payload to data or to a record through the converters. The suspend methods skip that pipeline
 * and rely on getOrThrow or checkSuccess instead. Several methods switch to the main thread and
 * then mutate the passed record or the user's billing items in doOnNext, so that state changes
 * only after a successful response. Members that serve only cached state call notImplement and are
 * typed Nothing, so any call to them fails.
 */
package com.rallavex.pawfit.mvp.model.source.payment.remote

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.ext.notImplement
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.convert.PayCustomerRecordConverter
import com.rallavex.pawfit.mvp.model.convert.PaymentToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.AccountClosure
import com.rallavex.pawfit.mvp.model.jsonbean.BillCardDisplay
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PayCustomer
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentToken
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerSubscribable
import com.rallavex.pawfit.mvp.model.jsonbean.UpgradePremiumPrice
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataSource
import io.reactivex.Observable

/**
 * Remote side of PaymentDataSource. Calls that only make sense for a local cache (save, get, load,
 * status maps) throw through notImplement, so callers must route them to the local source.
 * The two leading "1" arguments on each call are the app and version values, as the named
 * arguments in sendPaymentEmail show.
 */
class PaymentRemoteDataSource(
    private val paymentApi: PaymentApi
) : PaymentDataSource {
    /**
     * Chooses the page endpoint by payment method. Only the exact string "BARCLAYCARD" goes to
     * getEpdqPage, which also sends the stored customer value, or an empty string when that is
     * null. Any other value, including a different letter case, goes to getPayPage. Both calls
     * send the current language tag and emit the response without convertResponses.
     */
    override fun createPaymentUrl(
        user: UserRecord,
        planId: Long,
        paymentId: Long,
        storePath: String,
        paymentMethod: String
    ): Observable<String> {
        return if (paymentMethod == "BARCLAYCARD"){
            paymentApi.getEpdqPage(
                "1",
                "1",
                user.uid,
                user.sid,
                planId,
                getCurrentLanguage().languageTag,
                paymentId,
                user.userSettingRecord.customer.orEmpty()
            )
                .subscribeOnIo()
                .retryTimes()
        } else{
            paymentApi.getPayPage(
                "1",
                "1",
                user.uid,
                user.sid,
                planId,
                getCurrentLanguage().languageTag,
                paymentId)
                .subscribeOnIo()
                .retryTimes()
        }
    }

    override fun queryPaymentRecords(
        user: UserRecord,
        target: String,
        billingItemId: Long
    ): Observable<List<PaymentRecord>> {
        // retryTimes comes before convertResponses, so the retry wraps only the raw request and
        // not the response conversion.
        return paymentApi.getPaymentHistory("1", "1", user.uid, user.sid, billingItemId)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                // A converter is built for each emission with the caller's target and turns the
                // list in the response data into PaymentRecord objects.
                PaymentToRecordConverter(target).convertPayments(it.data)
            }
    }

    /**
     * Submits a card payment for plan.planId on billing item item. The code argument is null and
     * the card description is passed as JSON. The PayResult is taken from the unwrapped response
     * data.
     */
    override fun payPlan(user: UserRecord, plan: PricePlanData, item: Long, recurring: Boolean, paymentMethod: String): Observable<PayResult> {
        val gson = GsonsHolder.getGson()
        val card = BillCardDisplay()
            .apply {
                this.setRecurring(recurring)
                this.typeCode = 3
            }
        // The JSON is built once, when the method is called and before subscription, so every
        // retry resends the same string.
        val json = gson.toJson(card)

        return paymentApi.submitPayment(
            "1",
            "1",
            user.uid,
            user.sid,
            plan.planId,
            recurring,
            json,
            item,
            null,
            paymentMethod
        )
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * Fetches the billing item for the given identity and converts it with a converter bound to
     * this user. It then moves to the main thread before storing the item.
     */
    override fun findBillingItem(user: UserRecord, identity: String): Observable<BillingItemRecord> {
        return paymentApi.getBillingItem("1", "1", user.uid, user.sid, identity)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
            .map {
               PayCustomerRecordConverter(user).convertBillingItem(it)
            }
            .observeOnMainThread()
            .doOnNext {
                // Runs on the main thread, and only after the request and conversion have
                // succeeded. The user's billing item list is updated in place, so an item with the
                // same key is replaced rather than added twice.
                user.userFlavors.addOrReplaceBillingItem(it)
            }
    }

    /**
     * Unlike findBillingItem, this builds the record locally from the returned id alone and does
     * not add it to the user's billing items.
     */
    override fun fetchBillingItem(user: UserRecord, identity: String): Observable<BillingItemRecord> {
        return paymentApi.addBillingItem("1", "1", user.uid, user.sid, identity)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                BillingItemRecord().apply {
                    this.id = it.data.id
                    this.identity = identity
                    // The status is set here on the client side, not read from the response.
                    this.status = "NEW"
                    // Note that uid is taken from user.id, not from user.uid, which is the value
                    // sent to the API.
                    this.uid = user.id
                }
            }
    }

    /**
     * Registers a billing account and emits a new customer record with an empty item list. For
     * example, a returned id of 42 becomes the cid "42".
     */
    override fun queryPayCustomer(user: UserRecord): Observable<PayCustomerRecord> {
        return paymentApi.registerBillingAccount("1", "1", user.uid, user.sid)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                PayCustomerRecord().apply {
                    this.uid = user.id
                    this.cid = it.data.id.toString()
                    this.billingItems = ArrayList()
                }
            }
    }

    override fun queryTrackerSubscribable(
        user: UserRecord,
        identity: String
    ): Observable<TrackerSubscribable> {
        return paymentApi.checkTrackerSubscribable("1", "1", user.uid, user.sid, identity)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * This call passes only uid and sid, without the two leading "1" arguments. getOrThrow returns
     * the payload or throws from the suspend call.
     */
    override suspend fun closeAccount(user: UserRecord): AccountClosure {
        return paymentApi.precheckAccountClosure(user.uid, user.sid)
            .getOrThrow()
    }

    /**
     * Performs the upgrade as a one-off, non-recurring card payment. The months value is copied
     * from the item's current plan into the JSON, which is sent to premiumUpgrade with item.id and
     * the target plan id.
     */
    override suspend fun payBillingItem(
        user: UserRecord,
        item: BillingItemRecord,
        plan: Long,
        paymentMethod: String
    ): PayResult {
        val gson = GsonsHolder.getGson()
        val card = BillCardDisplay().apply {
            this.setRecurring(false)
            this.typeCode = 3
            this.months = item.currentPlan.months
        }
        val json = gson.toJson(card)
        return paymentApi.premiumUpgrade("1", "1", user.uid, user.sid, item.id, plan, json).getOrThrow()
    }

    override fun queryPayCustomerLatest(user: UserRecord): Observable<PayCustomerRecord> {
        return paymentApi.getBillingAccount("1", "1", user.uid, user.sid)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .flatMap {
                val customer = it.data
                // A response without customer data is turned into an error built by
                // createErrorResp, so subscribers get onError instead of a null record.
                if (customer == null) {
                    Observable.error(JsonResponse.createErrorResp<PayCustomer>(201).error)
                } else {
                    val result = PayCustomerRecordConverter(user).convertCustomer(customer)
                    Observable.just(result)
                }
            }
    }

    override fun saveBillingItem(user: UserRecord, billingItemRecord: BillingItemRecord): Nothing {
        notImplement()
    }

    /**
     * The model argument may be null and is passed through unchanged. Only the plans list from the
     * response data is emitted.
     */
    override fun queryPriceplan(user: UserRecord, model:String?): Observable<List<PricePlanData>> {
        return paymentApi.listPricePlans("1", "1", user.uid, user.sid, model)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                it.data.plans
            }
    }

    /**
     * Uses the same submitPayment endpoint as payPlan, but with plan 0, no recurrence, no card
     * JSON and no payment method. The code string identifies the payment instead.
     */
    override fun payByCode(
        user: UserRecord,
        code: String,
        item: Long
    ): Observable<PayResult> {
        return paymentApi.submitPayment(
            "1",
            "1",
            user.uid,
            user.sid,
            0,
            false,
            null,
            item,
            code,
            null
        )
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * Requests a refund of payment.id and emits whether it succeeded. A false result is still
     * emitted, but the record is left unchanged.
     */
    override fun confirmPayment(user: UserRecord, payment: PaymentStatusRecord): Observable<Boolean> {
        return paymentApi.refundPayment("1", "1", user.uid, user.sid, payment.id)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
            .observeOnMainThread()
            .doOnNext {
                // Runs on the main thread after success. The record is marked non-recurring and
                // given the state "REFUND" in place, so the caller's object reflects the result.
                if (it){
                    payment.recurring = false
                    payment.state = "REFUND"
                }
            }
    }

    override fun setPayCustomer(user: UserRecord, customer: PayCustomerRecord?): Nothing {
        notImplement()
    }

    override fun updatePaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long,
        status: PaymentStatusRecord
    ): Nothing {
        notImplement()
    }

    /**
     * The response data is converted straight to a PaymentStatusRecord by a converter bound to
     * this user.
     */
    override fun queryPaymentStatus(
        user: UserRecord,
        identity: String,
        paymentId: Long
    ): Observable<PaymentStatusRecord> {
        return paymentApi.getPaymentStatus("1", "1", user.uid, user.sid, paymentId)
            .subscribeOnIo()
            .retryTimes()
            .map {
                PayCustomerRecordConverter(user).convertPaymentStatus(it.data)
            }
    }

    override fun clearPaymentCache(): Nothing {
        notImplement()
    }

    /**
     * Cancels the subscription for payment.id. On success only the recurring flag is cleared; the
     * state is kept.
     */
    override fun reportPaymentStatus(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Observable<Boolean> {
        return paymentApi.cancelSubscription("1", "1", user.uid, user.sid, payment.id)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
            .observeOnMainThread()
            .doOnNext {
                if (it){
                    payment.recurring = false
                }
            }
    }

    /**
     * Cancels payment.id. On success only the state is set to "CANCEL"; the recurring flag is not
     * touched.
     */
    override fun syncPaymentStatus(
        user: UserRecord,
        payment: PaymentStatusRecord
    ): Observable<Boolean> {
        return paymentApi.cancelPayment("1", "1", user.uid, user.sid, payment.id)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
            .observeOnMainThread()
            .doOnNext {
                if (it){
                    payment.state = "CANCEL"
                }
            }
    }

    override suspend fun transferBillingItem(
        user: UserRecord,
        billingItemRecord: BillingItemRecord,
        toIdentity: String
    ): Boolean {
        // The Boolean from checkSuccess is returned as is.
        return paymentApi.transferBillingItem(user.uid, user.sid, billingItemRecord.id, toIdentity)
            .checkSuccess()
    }

    override fun queryPaymentToken(user: UserRecord): Observable<PaymentToken> {
        return paymentApi.getPaymentToken("1", "1", user.uid, user.sid)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override fun queryPlanPayable(
        user: UserRecord,
        billingItemId: Long,
        plan: Long
    ): Observable<PlanPayable> {
        // Asks the server whether the plan can be paid for the given billing item and emits the
        // unwrapped PlanPayable.
        return paymentApi.precheckPayment("1", "1", user.uid, user.sid, billingItemId, plan)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override suspend fun queryUpgradePrice(
        user: UserRecord,
        item: Long,
        plan: Long,
    ): UpgradePremiumPrice {
        // Returns the server-calculated upgrade price, or throws through getOrThrow when the
        // response is an error.
        return paymentApi.calculateUpgradePrice("1", "1", user.uid, user.sid, item, plan)
            .getOrThrow()
    }

    override fun saveHtml(user: UserRecord, html: String, storePath: String): Nothing {
        notImplement()
    }

    /**
     * All three map properties throw on both read and write, so they must come from a source that
     * keeps local state.
     */
    override var targetStatusMap: LinkedHashMap<String, String>
        get() = notImplement()
        set(value) = notImplement()

    override var trackerStatusMap: LinkedHashMap<Long, String>
        get() = notImplement()
        set(value) = notImplement()

    override var billingItemTipMap: LinkedHashMap<Long, Long>
        get() = notImplement()
        set(value) = notImplement()

    override fun markPaymentPending(paymentId: Long): Nothing {
        notImplement()
    }

    override fun getPaymentPendingTime(paymentId: Long): Nothing {
        notImplement()
    }

    override fun queryBillingItemCache(user: UserRecord, identity: String): Nothing {
        notImplement()
    }

    override fun queryBillingItems(user: UserRecord, fromRemote: Boolean): Nothing {
        notImplement()
    }

    override fun queryPayCustomerCache(user: UserRecord): Nothing {
        notImplement()
    }

    override fun queryOrCreateBillingItem(user: UserRecord, identity: String, fromRemote: Boolean): Nothing {
        notImplement()
    }

    override suspend fun loadBillingItemId(user: UserRecord, item: Long): Long? {
        return try {
            // Returns the item field of the prepay response, which can itself be null.
            paymentApi.prepayBillingItem(
                user.uid,
                user.sid,
                item
            )
                .getOrThrow()
                .item
        } catch (exception: JsonResponse.Error) {
            // Error code 320 yields no id instead of failing
            if (exception.code == 320) {
                return null
            }
            // Any other JsonResponse.Error code is rethrown unchanged. Exceptions of other types
            // are not caught here.
            throw exception
        }
    }

    override suspend fun sendPaymentEmail(
        user: UserRecord,
        email: String,
        planId: Long,
        identity: String
    ): Boolean {
        // Requests a premium upgrade by email, always with premium set to true. The name comes
        // from the stored customer setting, or an empty string when that is null. The result of
        // checkSuccess is returned as the Boolean.
        return paymentApi.requestPremiumUpgrade(
            tenantId = "1",
            projectId = "1",
            userId = user.uid,
            sessionId = user.sid,
            planId = planId,
            identity = identity,
            email = email,
            premium = true,
            name = user.userSettingRecord.customer.orEmpty(),
            account = user.account
        ).checkSuccess()
    }

}
