/*
 * Defines Retrofit endpoints that add, update, delete and list safe zones, and that add, change,
 * list and remove a voice per safe zone and tracker. The zone calls use companion-constant routes
 * with tenant, project, user and session segments and return Rx Observables. The voice calls use
 * inline routes with tenant and project fixed at 1 and are suspend functions. Every call is a GET
 * with its inputs in query parameters.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneData
import com.rallavex.pawfit.mvp.model.jsonbean.SafetyZoneVoiceData
import com.rallavex.pawfit.mvp.model.jsonbean.SaveZoneResponse
import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from emitting wildcard types such as Map<String, ? extends Object> in the Java
 * signatures that Retrofit reads by reflection.
 */
@JvmSuppressWildcards
interface SafeZoneApi {

    /**
     * Each map entry becomes one query parameter, with its value converted by toString. The zone's
     * fields are whatever keys the caller puts in the map.
     */
    @GET("$ADD_SAFE_ZONE_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun addSafeZone(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any>
    ): Observable<JsonResponse<SaveZoneResponse>>

    /**
     * Retrofit adds the safezone query before the map entries, so a "safezone" key in the map
     * would produce a second safezone parameter.
     */
    @GET("$UPDATE_SAFE_ZONE_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun updateSafeZone(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("safezone") sid: Long,
        @QueryMap queryMap: HashMap<String, @JvmSuppressWildcards Any>
    ): Observable<JsonResponse<Void>>

    @GET("$DELETE_SAFE_ZONE_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun deleteSafeZone(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("safezone") sid: Long
    ): Observable<JsonResponse<Void>>

    @GET("$LIST_SAFE_ZONE_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun listSafeZones(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<List<SafeZoneData>>>


    /**
     * The user query is separate from the userId path segment, so the listed user can differ from
     * the one in the path.
     */
    @GET("$LIST_SAFE_ZONE_BY_USER_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun listSafeZonesByUser(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("user") user: Long,
    ): Observable<JsonResponse<List<SafeZoneData>>>



    /**
     * Takes the safezone, tracker and voice ids, as updateSafeZoneVoice does. deleteSafeZoneVoice
     * needs only safezone and tracker.
     */
    @GET("addsafezonevoice/1/1/{userId}/{sessionId}")
    suspend fun addSafeZoneVoice(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("safezone") safeZone: Long,
        @Query("tracker") tracker: Long,
        @Query("voice") voice: Long,
    ): JsonResponse<Unit>

    @GET("updatesafezonevoice/1/1/{userId}/{sessionId}")
    suspend fun updateSafeZoneVoice(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("safezone") safeZone: Long,
        @Query("tracker") tracker: Long,
        @Query("voice") voice: Long,
    ): JsonResponse<Unit>


    @GET("listsafezonevoice/1/1/{userId}/{sessionId}")
    suspend fun listSafeZoneVoices(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("safezone") safeZone: Long,
    ): JsonResponse<List<SafetyZoneVoiceData>>


    @GET("deletesafezonevoice/1/1/{userId}/{sessionId}")
    suspend fun deleteSafeZoneVoice(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("safezone") safeZone: Long,
        @Query("tracker") tracker: Long,
    ): JsonResponse<Unit>


    companion object {
        const val ADD_SAFE_ZONE_PATH = "addsafezone"
        const val UPDATE_SAFE_ZONE_PATH = "updatesafezone"
        const val DELETE_SAFE_ZONE_PATH = "deletesafezone"
        const val LIST_SAFE_ZONE_PATH = "listsafezone"
        const val LIST_SAFE_ZONE_BY_USER_PATH = "listsafezonebyuser"

    }


}
