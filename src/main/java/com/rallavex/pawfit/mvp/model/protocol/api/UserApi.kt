/*
 * Declares the account, login, verification and session calls as one Retrofit interface. It mixes
 * RxJava Observable methods, which need an RxJava call adapter on the Retrofit instance, with
 * suspend methods that return the decoded body directly. Calls that take userId and sessionId put
 * them as the last two path segments, after either tenantId and projectId or the fixed segments
 * 1/1. Account lookup, verification, registration and the logins take only tenantId and projectId.
 * The four POST calls send form fields and every other call is a GET.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneData
import com.rallavex.pawfit.mvp.model.jsonbean.UserData
import com.rallavex.pawfit.mvp.model.jsonbean.UserID
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegisterResponse

import io.reactivex.Observable

import kotlin.jvm.JvmSuppressWildcards

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 用户api
 */
@JvmSuppressWildcards
interface UserApi {

    /**
     * Uses the fixed segments 1/1 instead of tenantId and projectId parameters, as do
     * removeAccount and the two token calls.
     */
    @GET("logout/1/1/{userId}/{sessionId}")
    suspend fun logout(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): JsonResponse<Unit>

    /**
     * Like the other Observable calls that carry no payload, this one types the data as Void,
     * whereas the suspend calls here use Unit.
     */
    @GET("requestsharing/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun requestSharing(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("name") inviteeName: String,
        @Query("token") token: String
    ): Observable<JsonResponse<Void>>

    @GET("accountexist/{tenantId}/{projectId}")
    fun accountExist(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Query("account") account: String
    ): Observable<JsonResponse<Boolean>>

    /**
     * Sends pwd as a query value and returns only the envelope, with Unit as its data.
     */
    @GET("validatesession/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun validateSession(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pwd") pwd: String
    ): JsonResponse<Unit>

    /**
     * Returns Observable<String>, which is the raw body without the JsonResponse wrapper, for the
     * message chosen by msgid.
     */
    @GET("getmsgzip/{tenantId}/{projectId}/{userId}/{sessionId}")
        fun getMsgZip(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("msgid") msgId: Long
        ): Observable<String>

        /**
         * Takes a second user id as the Long user query value, separate from the String userId
         * path segment.
         */
        @GET("listsafezonebyuser/{tenantId}/{projectId}/{userId}/{sessionId}")
        fun listSafeZoneByUser(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("user") user: Long
        ): Observable<JsonResponse<List<SafeZoneData>>>

    @GET("getuser/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getUser(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<UserData>>

    @GET("removeaccount/1/1/{userId}/{sessionId}")
    suspend fun removeAccount(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): JsonResponse<Unit>

    /**
     * This is a suspend call that still takes tenantId and projectId as path parameters; among the
     * suspend calls only validateSession does the same.
     */
    @GET("updatepawfitid/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun updatePawfitId(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pawfitid") pawfitId: String
    ): JsonResponse<Unit>

    @GET("setwatchsession/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun setWatchSession(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("key") key: String
    ): Observable<JsonResponse<Void>>

        @GET("acceptsharing/{tenantId}/{projectId}/{userId}/{sessionId}")
        fun acceptSharing(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("invitee") invitee: Long,
            @Query("token") token: String
        ): Observable<JsonResponse<Void>>

    /**
     * Both token calls return the raw body as a nullable String instead of a JsonResponse, so any
     * decoding of its content happens outside this interface.
     */
    @GET("getaliststoken/1/1/{userId}/{sessionId}")
    suspend fun getAliStsToken(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): String?

    @GET("getaliimgtoken/1/1/{userId}/{sessionId}")
    suspend fun getAliImgToken(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): String?

    @FormUrlEncoded
    @POST("registeruser/{tenantId}/{projectId}")
    fun registerUser(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @FieldMap queryMap: Map<String, @JvmSuppressWildcards Any>?
    ): Observable<JsonResponse<UserRegisterResponse>>

    /**
     * Sends each map entry as its own query parameter on a GET, with each value turned into text
     * by toString, so the map keys must match the server's query names.
     */
    @GET("updateusersetting/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun updateUserSetting(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap updateUserMap: Map<String, @JvmSuppressWildcards Any>
    ): Observable<JsonResponse<Void>>

    @GET("precheckverification/{tenantId}/{projectId}")
    fun precheckVerification(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Query("account") account: String,
        @Query("code") code: String
    ): Observable<JsonResponse<Boolean>>

    /**
     * This is a form-encoded POST. Retrofit omits a field whose value is null, so a null unionid
     * leaves that field out of the body, just as a null unionid drops the query value in
     * snAccountExist.
     */
    @FormUrlEncoded
    @POST("snlogin/{tenantId}/{projectId}")
    fun snLogin(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Field("sn") user: String,
        @Field("pwd") password: String,
        @Field("unionid") unionid: String?
    ): Observable<JsonResponse<UserID>>

    @GET("snaccountexist/{tenantId}/{projectId}")
    fun snAccountExist(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Query("account") account: String,
        @Query("unionid") unionid: String?
    ): Observable<JsonResponse<Boolean>>

    /**
     * Sends user and pwd as form fields in the body rather than in the URL, and gets a UserID
     * inside the envelope.
     */
    @FormUrlEncoded
    @POST("login/{tenantId}/{projectId}")
    fun login(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Field("user") user: String,
        @Field("pwd") password: String
    ): Observable<JsonResponse<UserID>>

    /**
     * All three values are sent as form fields, and nothing is returned beyond the envelope.
     */
    @FormUrlEncoded
    @POST("resetpwd/{tenantId}/{projectId}")
    fun resetPwd(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Field("email") email: String,
        @Field("code") code: String,
        @Field("newpwd") newpwd: String
    ): Observable<JsonResponse<Void>>

    /**
     * Takes no session; type, customer and language are passed through unchanged as query values.
     */
    @GET("sendverification/{tenantId}/{projectId}")
    fun sendVerification(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Query("account") account: String,
        @Query("type") type: Int,
        @Query("customer") customer: String,
        @Query("language") language: String
    ): Observable<JsonResponse<Void>>

    @GET("savemsgid/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun saveMsgId(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("msgid") msgId: Long
    ): Observable<JsonResponse<Void>>

    /**
     * Each constant repeats, as a separate literal, the first path segment of an annotated
     * endpoint above, so renaming a path in an annotation needs the matching constant changed too.
     * validatesession and the endpoints that use the fixed segments 1/1 have no constant.
     */
    companion object {

        const val loginPath = "login"
        const val snLoginPath = "snlogin"
        const val getUserPath = "getuser"
        const val updateUserSettingPath = "updateusersetting"
        const val accountExistPath = "accountexist"
        const val sendVerificationPath = "sendverification"
        const val precheckVerificationPath = "precheckverification"
        const val registerUserPath = "registeruser"
        const val snAccountExistPath = "snaccountexist"
        const val resetPwdPath = "resetpwd"
        const val requestSharingPath = "requestsharing"
        const val getMsgZipPath = "getmsgzip"
        const val saveMsgIdPath = "savemsgid"
        const val acceptSharingPath = "acceptsharing"
        const val listSafeZoneByUserPath = "listsafezonebyuser"
        const val setWatchSessionPath = "setwatchsession"
        // updatePawfitId is the only suspend call with a constant; every other constant belongs to
        // an Observable call.
        const val updatePawfitIdPath = "updatepawfitid"

    }
}
