/*
 * Declares two suspending WeChat OAuth calls whose bodies decode straight into WxAuthModel and
 * WXUser, with no JsonResponse envelope.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.WXUser
import com.rallavex.pawfit.mvp.model.jsonbean.WxAuthModel

import kotlin.jvm.JvmSuppressWildcards

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface WechatApi {

    @GET("oauth2/access_token")
    suspend fun getAccessToken(
        @Query("appid") appId: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grantType: String
    ): WxAuthModel

    /**
     * Sends access_token and openid as form fields in a POST body, unlike getAccessToken, which
     * puts its values in the query string.
     */
    @FormUrlEncoded
    @POST("userinfo")
    suspend fun getWxUserInfo(
        @Field("access_token") accessToken: String,
        @Field("openid") openId: String
    ): WXUser

}
