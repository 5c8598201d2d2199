/*
 * Suspend Retrofit calls for a WeChat Pay purchase keyed by a billing item and a price plan.
 * prepayWechat takes the item only. precheckWechatPay returns a PreCheckStatus for an item and
 * plan, and submitWechatPay returns WechatPrePay data for the same pair. cancelWechatPay works on
 * a payment id instead.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PreCheckStatus
import com.rallavex.pawfit.mvp.model.jsonbean.WechatPrePay
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NeoPaymentApi {

    @GET("api/v1/wechatpay/prepay/1/1/{userId}/{sessionId}")
    suspend fun prepayWechat(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") billingItemId: Long
    ): JsonResponse<Unit>

    @GET("api/v1/wechatpay/precheck/1/1/{userId}/{sessionId}")
    suspend fun precheckWechatPay(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") billingItemId: Long,
        @Query("plan") pricePlanId: Long
    ): JsonResponse<PreCheckStatus>

    /**
     * name defaults to null, and Retrofit leaves a null query value out of the URL. A caller that
     * skips name therefore sends only item and plan.
     */
    @GET("api/v1/wechatpay/submit/1/1/{userId}/{sessionId}")
    suspend fun submitWechatPay(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("item") billingItemId: Long,
        @Query("plan") pricePlanId: Long,
        @Query("name") name:String? = null
    ): JsonResponse<WechatPrePay>

    @GET("api/v1/wechatpay/cancel/1/1/{userId}/{sessionId}")
    suspend fun cancelWechatPay(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("payment") paymentId:Long
    ):JsonResponse<Unit>
}
