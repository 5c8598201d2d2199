/*
 * Suspend Retrofit endpoints for one tracker or pet: shutdown, audio, firmware, battery and alert
 * toggles, Wi-Fi lists and accounts, location uploads, unbinding and online status. Most calls put
 * userId and sessionId after the fixed 1/1 segments. Replies come wrapped in JsonResponse, with
 * Unit where no payload is read. Arguments travel as single @Query values, as @QueryMap pairs, or
 * as @FieldMap form bodies on POST. Boolean flags are sent as their text, true or false.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.GenerateAudioResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.UploadAudioResp
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import java.util.HashMap
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from writing wildcard generics into the Java signatures that Retrofit reflects on.
 */
@JvmSuppressWildcards
interface NeoTrackerApi {

    /**
     * Only sets the enable flag for one tracker. remoteShutdown below is a separate call that also
     * sends sign.
     */
    @GET("setremoteshutdown/1/1/{userId}/{sessionId}")
    suspend fun setRemoteShutdown(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("enable") enable: Boolean
    ): JsonResponse<Unit>

    /**
     * sign may be null, and in that case Retrofit omits it and sends only tracker.
     */
    @GET("remoteshutdown/1/1/{userId}/{sessionId}")
    suspend fun remoteShutdown(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("sign") sign:String?
    ): JsonResponse<Unit>

    /**
     * The mills parameter is sent as millis. path is a query value, not a path segment, so
     * Retrofit percent-encodes it.
     */
    @GET("savepawfitaudio/1/1/{userId}/{sessionId}")
    suspend fun savePawfitAudio(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("name") name: String,
        @Query("id") audioId: Long,
        @Query("millis") mills: Long,
        @Query("path") path: String,
    ): JsonResponse<UploadAudioResp>

    /**
     * Identifies the audio by the same id query name that savePawfitAudio sends.
     */
    @GET("deletepawfitaudio/1/1/{userId}/{sessionId}")
    suspend fun deletePawfitAudio(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("id") id: Long
    ): JsonResponse<Unit>

    /**
     * Keyed by pet instead of tracker, and returns a GenerateAudioResponse.
     */
    @GET("generateaudio/1/1/{userId}/{sessionId}")
    suspend fun generateAudio(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pet: Long
    ):JsonResponse<GenerateAudioResponse>

    /**
     * None of the parameters are nullable, so every one of the five query pairs appears in each
     * request.
     */
    @GET("upgradeFirmware/1/1/{userId}/{sessionId}")
    suspend fun upgradeFirmware(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("path") path:String,
        @Query("module") module:String,
        @Query("ver") ver:String,
        @Query("host") host:String
    ):JsonResponse<Unit>

    /**
     * 'true': 开启
     * 'false':关闭
     */
    @GET("setfirmwareautoupdate/1/1/{userId}/{sessionId}")
    suspend fun setFirmwareAutoUpdate(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("enable") enabledString:Boolean
    ):JsonResponse<Unit>

    /**
     * 'true': 开启
     * 'false':关闭
     */
    @GET("setlongbatterylifemode/1/1/{userId}/{sessionId}")
    suspend fun setLongBatteryLifeMode(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") trackerId: Long,
        @Query("enable") enabledString: Boolean
    ):JsonResponse<Unit>

    /**
     * This call, getWifiList, getWifiAuthResult and authWifiPwd have no userId or sessionId
     * segment. This one returns no payload, and WifiData items come back only from getWifiList,
     * one page per call.
     */
    @GET("querywifilist/1/1")
    suspend fun queryWifiList(
        @Query("tracker") trackerId: Long
    ):JsonResponse<Unit>

    //获得wifi列表
    @GET("getwifilist/1/1")
    suspend fun getWifiList(
        @Query("tracker") trackerId: Long,
        @Query("page") page: Int
    ): JsonResponse<List<WifiData>>


    @GET("updatehomewificoor/1/1/{userId}/{sessionId}")
    suspend fun updateHomeWifiCoor(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap getMap: Map<String, String>): JsonResponse<Unit>

    /**
     * Form-encoded POST in which each postMap entry becomes a body field. saveHomeWifiAccounts
     * below has the same shape under a different path.
     */
    @FormUrlEncoded
    @POST("sethomewifiaccounts/1/1/{userId}/{sessionId}")
    suspend fun setHomeWifiAccounts(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @FieldMap postMap: HashMap<String, String>
    ): JsonResponse<Unit>

    @FormUrlEncoded
    @POST("savehomewifiaccounts/1/1/{userId}/{sessionId}")
    suspend fun saveHomeWifiAccounts(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @FieldMap postMap: HashMap<String, String>
    ): JsonResponse<Unit>


    /**
     * The interface fixes no key names here. The caller's map decides which query pairs are sent.
     */
    @GET("setcurrentcompanion/1/1/{userId}/{sessionId}")
    suspend fun setCurrentCompanion(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap map: Map<String, String>
    ): JsonResponse<Unit>

    /**
     * Offline locations go in a form body. uploadMobileLoc below sends its postMap as query pairs
     * on a GET instead.
     */
    @FormUrlEncoded
    @POST("uploadofflineloc/1/1/{userId}/{sessionId}")
    suspend fun uploadOfflineLoc(@Path("userId") userId: String,
                                       @Path("sessionId") sessionId: String,
                                       @FieldMap map: HashMap<String, String>): JsonResponse<Unit>

    @GET("uploadmobileloc/1/1/{userId}/{sessionId}")
    suspend fun uploadMobileLoc(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap postMap: HashMap<String,String> ): JsonResponse<Unit>

    /**
     * 解除绑定
     */
    @GET("unbindtracker/1/1/{userId}/{sessionId}")
    suspend fun unbindTracker(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") trackerId: Long,
        @Query("pet") petId: Long,
        @Query("sign") sign:String
    ): JsonResponse<Unit>

    /**
     * Sends disableSpecialErrorCode as the enable value. updateNetworkOutageAlert takes the same
     * arguments under a different path.
     */
    @GET("setnetworkoutagealert/1/1/{userId}/{sessionId}")
    suspend fun setNetworkOutageAlert(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") trackerId: Long,
        @Query("enable") disableSpecialErrorCode: Boolean
    ) : JsonResponse<Unit>

    /**
     * 设置 app对tracker网络异常后所需的操作
     */
    @GET("updatenetworkoutagealert/1/1/{userId}/{sessionId}")
    suspend fun updateNetworkOutageAlert(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") trackerId: Long,
        @Query("enable") disableSpecialErrorCode: Boolean
    ) : JsonResponse<Unit>

    /**
     * Has a userId segment but no sessionId.
     */
    @GET ("setuseronlinestatus/1/1/{userId}")
    /**
     * All tracker ids go in one String under trackers, which Retrofit sends percent-encoded.
     */
    suspend fun setUserOnlineStatus(
        @Path("userId")userId: String,
        @Query("trackers")trackerId: String
    ):JsonResponse<Unit>

    @GET("getlastactivetime/1/1/{userId}/{sessionId}")
    suspend fun getLastActiveTime(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") trackerId: Long
    ): JsonResponse<Long>

    /**
     * Returns a Boolean for the given tracker, mac and pwd, with no session in the path.
     */
    @GET("getwifiauthresult/1/1")
    suspend fun getWifiAuthResult(
        @Query("tracker") trackerId: Long,
        @Query("mac") mac: String,
        @Query("pwd") pwd: String
    ): JsonResponse<Boolean>

    @GET("authwifipwd/1/1")
    suspend fun authWifiPwd(
        @Query("tracker") trackerId: Long,
        @Query("ssid") encodedSsid: String,
        @Query("mac") encodedMac: String,
        @Query("pwd") encodedPwd: String,
        @Query("security") security: Int,
    ): JsonResponse<Unit>
}
