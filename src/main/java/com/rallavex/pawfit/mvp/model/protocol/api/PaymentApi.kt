/*
 * Defines, as Retrofit endpoint declarations, the HTTP calls the app makes for price plans,
 * billing accounts and items, stored payment methods, payments, subscriptions and premium
 * upgrades. Almost every route is a version prefix plus an endpoint segment from the companion
 * object, followed by tenant, project, user and session path segments, so callers pass their
 * session identity on each call and the interface holds no state. The older endpoints return
 * RxJava Observables, which send nothing until subscribed. The later upgrade, transfer, closure
 * and prepay endpoints are suspend functions and must be called from a coroutine. Every call,
 * including ones that change server state, is an HTTP GET whose inputs travel as query parameters.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import androidx.annotation.Nullable
import com.rallavex.pawfit.mvp.model.jsonbean.AccountClosure
import com.rallavex.pawfit.mvp.model.jsonbean.AccountId
import com.rallavex.pawfit.mvp.model.jsonbean.BillingItem
import com.rallavex.pawfit.mvp.model.jsonbean.BillingItemId
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PayCustomer
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentData
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentMethodData
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentMethodToken
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentStatus
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentToken
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PrepayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanListData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerSubscribable
import com.rallavex.pawfit.mvp.model.jsonbean.UpgradePremiumPrice
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime, and any path without a leading slash is resolved
 * relative to the base URL's path.
 */
interface PaymentApi {

    /******************************* PricePlan ******************************************/

    @GET("$API_V2_PREFIX/$PRICE_PLAN_LIST_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun listPricePlans(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("model") @Nullable model: String?,
    ): Observable<JsonResponse<PricePlanListData>>

    /******************************* Billing ******************************************/


    @GET("$API_V1_PREFIX/$CHECK_TYPE_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun checkTrackerSubscribable(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("target") identity: String,
    ): Observable<JsonResponse<TrackerSubscribable>>

    /**
     * The caller is identified only by the four path segments; no query parameter is sent.
     */
    @GET("$API_V1_PREFIX/$REGISTER_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun registerBillingAccount(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<AccountId>>

    /**
     * Sends the identity under the same "target" query name that checkTrackerSubscribable and
     * getBillingItem use.
     */
    @GET("$API_V1_PREFIX/$ADD_ITEM_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun addBillingItem(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("target") identity: String
    ): Observable<JsonResponse<BillingItemId>>

    @GET("$API_V1_PREFIX/$BILLING_ITEM_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getBillingItem(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("target") identity: String
    ): Observable<JsonResponse<BillingItem>>

    @GET("$API_V1_PREFIX/$BILLING_ACCOUNT_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getBillingAccount(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<PayCustomer>>

    @GET("$API_V1_PREFIX/$PAYMENT_TOKEN_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getPaymentToken(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<PaymentToken>>

    /**
     * The Long item id is turned into its decimal string for the "item" query.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_HISTORY_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getPaymentHistory(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") billingItem: Long
    ): Observable<JsonResponse<List<PaymentData>>>

    @GET("$API_V1_PREFIX/$PAYMENT_METHOD_LIST_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun listPaymentMethods(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<List<PaymentMethodData>>>

    /**
     * All three queries are non-null Strings, so each always appears in the URL. Retrofit
     * URL-encodes them, so a nonce or display text with reserved characters such as & or = arrives
     * intact.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_METHOD_ADD_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun addPaymentMethod(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("nonce") nonce: String,
        @Query("type") type: String,
        @Query("display") display: String
    ): Observable<JsonResponse<PaymentMethodToken>>

    /**
     * Retrofit omits a query whose value is null, so passing null sends the request with no id
     * parameter at all rather than an empty one.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_METHOD_SET_DEFAULT_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun setDefaultPaymentMethod(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("id") @Nullable paymentMethodId: Long?
    ): Observable<JsonResponse<Void>>

    /**
     * Unlike setDefaultPaymentMethod, the id here cannot be null. The data payload is typed Any,
     * so whatever JSON value comes back stays untyped.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_METHOD_DELETE_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun deletePaymentMethod(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("id") id: Long
    ): Observable<JsonResponse<Any>>

    /**
     * Sends the same item and plan values that submitPayment takes, so the pair can be checked
     * before submitting.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_PRECHECK_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun precheckPayment(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") billingItemId: Long,
        @Query("plan") pricePlanId: Long
    ): Observable<JsonResponse<PlanPayable>>

    /**
     * recurring is written as "true" or "false". paymentmsg, code and method are left out of the
     * URL when null, so only plan, recurring and item are always present.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_SUBMIT_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun submitPayment(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("plan") planId: Long,
        @Query("recurring") recurring: Boolean,
        @Query("paymentmsg") @Nullable display: String?,
        @Query("item") item: Long,
        @Query("code") @Nullable code: String?,
        @Query("method") @Nullable method: String?,
    ): Observable<JsonResponse<PayResult>>

    /**
     * The route carries no API prefix. The body comes back as a raw String rather than a
     * JsonResponse, so the Retrofit instance needs a converter that can produce String.
     */
    @GET("$PORTAL_PAY_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getPayPage(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("plan") plan: Long,
        @Query("language") language: String,
        @Query("pid") paymentId: Long,
    ): Observable<String>

    /**
     * Keyed by a single "payment" id, the same query that cancelSubscription, refundPayment and
     * cancelPayment take.
     */
    @GET("$API_V1_PREFIX/$PAYMENT_STATUS_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getPaymentStatus(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("payment") paymentId: Long
    ): Observable<JsonResponse<PaymentStatus>>

    @GET("$API_V1_PREFIX/$SUBSCRIPTION_CANCEL_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun cancelSubscription(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("payment") paymentId: Long
    ): Observable<JsonResponse<Void>>

    @GET("$API_V1_PREFIX/$PAYMENT_REFUND_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun refundPayment(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("payment") paymentId: Long
    ): Observable<JsonResponse<Void>>

    @GET("$API_V1_PREFIX/$PAYMENT_CANCEL_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun cancelPayment(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("payment") paymentId: Long
    ): Observable<JsonResponse<Void>>



    /**
     * The leading slash makes Retrofit resolve this path from the host root, discarding any path
     * in the base URL. The relative routes above do not do this. It also adds a "name" query that
     * getPayPage does not send.
     */
    @GET("/portal/v1/epdq/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getEpdqPage(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("plan") plan: Long,
        @Query("language") language: String,
        @Query("pid") paymentId: Long,
        @Query("name") name: String
    ): Observable<String>


    /**
     * As a suspend function this returns the parsed body directly. A non-2xx status is thrown as
     * retrofit2.HttpException instead of being returned, so callers need try/catch. premium is
     * sent as "true" or "false".
     */
    @GET("$API_V1_PREFIX/payment/requestpremiumupgrade/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun requestPremiumUpgrade(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("plan") planId: Long,
        @Query("identity") identity: String,
        @Query("email") email: String,
        @Query("premium") premium: Boolean,
        @Query("name") name: String,
        @Query("account") account: String,
    ): JsonResponse<Void>

    /**
     * Takes the same item and plan pair that premiumUpgrade sends.
     */
    @GET("$API_V1_PREFIX/payment/calcupgradeprice/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun calculateUpgradePrice(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") item: Long,
        @Query("plan") plan: Long,
    ): JsonResponse<UpgradePremiumPrice>

    /**
     * msg defaults to null, which Retrofit omits, so callers that skip it send no paymentmsg.
     * Kotlin fills in the default in the caller before the call reaches Retrofit's proxy.
     */
    @GET("$API_V1_PREFIX/payment/premiumupgrade/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun premiumUpgrade(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") item: Long,
        @Query("plan") plan: Long,
        @Query("paymentmsg") msg: String? = null
    ): JsonResponse<PayResult>

    /**
     * transfer the BillingItem [billingItemId] to [identity]
     */
    @GET("$API_V1_PREFIX/billing/transferitem/1/1/{userId}/{sessionId}")
    suspend fun transferBillingItem(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("from") billingItemId: Long,
        @Query("to") identity: String,
    ): JsonResponse<Unit>

    /**
     * Tenant and project are fixed at 1 in the path, as in the transfer and prepay routes, so only
     * user and session are supplied.
     */
    @GET("$API_V1_PREFIX/billing/precheckaccountclosure/1/1/{userId}/{sessionId}")
    suspend fun precheckAccountClosure(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
    ): JsonResponse<AccountClosure>

    /**
     * prepay the BillingItem [billingItemId]
     */
    @GET("$API_V1_PREFIX/payment/prepay/1/1/{userId}/{sessionId}")
    suspend fun prepayBillingItem(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") billingItemId: Long
    ): JsonResponse<PrepayResult>

    /**
     * Each value is const so it can be interpolated into the annotation strings, which must be
     * compile-time constants. Being private, these constants are usable only inside this
     * interface.
     */
    companion object {
        private const val PRICE_PLAN_LIST_PATH = "priceplan/list"
        private const val CHECK_TYPE_PATH = "billing/checktype"
        private const val REGISTER_PATH = "billing/register"
        private const val ADD_ITEM_PATH = "billing/additem"
        private const val BILLING_ITEM_PATH = "billing/item"
        private const val BILLING_ACCOUNT_PATH = "billing/account"
        private const val PAYMENT_TOKEN_PATH = "payment/token"
        private const val PAYMENT_HISTORY_PATH = "payment/history"
        private const val PAYMENT_METHOD_LIST_PATH = "paymentmethod/list"
        private const val PAYMENT_METHOD_ADD_PATH = "paymentmethod/add"
        private const val PAYMENT_METHOD_DELETE_PATH = "paymentmethod/delete"
        private const val PAYMENT_SUBMIT_PATH = "payment/submit"
        private const val PAYMENT_PRECHECK_PATH = "payment/precheck"
        private const val PAYMENT_METHOD_SET_DEFAULT_PATH = "paymentmethod/setdefault"
        // Has no API prefix; it carries its own version segment instead.
        private const val PORTAL_PAY_PATH = "portal/v1/pay"
        private const val PAYMENT_STATUS_PATH = "payment/status"
        private const val SUBSCRIPTION_CANCEL_PATH = "subscription/cancel"
        private const val PAYMENT_REFUND_PATH = "payment/refund"
        private const val PAYMENT_CANCEL_PATH = "payment/cancel"


        // Routes are formed as prefix/segment/tenant/project/user/session. The v2 prefix is used
        // only by listPricePlans.
        private const val API_V1_PREFIX = "api/v1"
        private const val API_V2_PREFIX = "api/v2"
    }
}
