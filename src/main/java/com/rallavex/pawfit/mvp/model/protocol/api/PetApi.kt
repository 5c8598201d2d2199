/*
 * Declares the pet endpoints as Retrofit GET calls whose results arrive wrapped in JsonResponse
 * through an RxJava Observable. Every path carries the same four segments in the same order
 * (tenantId, projectId, userId and sessionId), so a caller needs a logged-in session before any
 * call. When a call names a pet, the pet goes into the query as pet. Nothing is sent until the
 * Observable is subscribed, and each subscription sends the request again.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.InviteeData
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetData
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PetData
import com.rallavex.pawfit.mvp.model.jsonbean.PetIdResp
import com.rallavex.pawfit.mvp.model.jsonbean.ShareToken
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 宠物api
 */
@JvmSuppressWildcards
interface PetApi {

    /**
     * The paths are relative, so they resolve against the base URL of the Retrofit instance that
     * creates this interface. Retrofit URL-encodes each path value, so each value stays inside its
     * own segment.
     */
    @GET("getpets/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getPets(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<List<PetData>>>

    /**
     * pid goes out in decimal as the query parameter pet, so pid 42 appends ?pet=42 to the path.
     */
    @GET("getpet/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getPet(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long
    ): Observable<JsonResponse<PetData>>

    @GET("getinviteepet/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getInviteePet(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long
    ): Observable<JsonResponse<InviteePetData>>

    /**
     * Unlike getInviteePet, this call names no pet and answers with a list.
     */
    @GET("getinviteepets/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getInviteePets(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<List<InviteePetData>>>

    @GET("getinvitee/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getInvitee(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long
    ): Observable<JsonResponse<List<InviteeData>>>

    /**
     * The data type is Void, so callers get nothing back beyond the JsonResponse itself. The same
     * holds for the other calls typed with Void.
     */
    @GET("deletepet/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun deletePet(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long
    ): Observable<JsonResponse<Void>>

    /**
     * All three extras are query parameters, and Retrofit writes the Boolean as text: pet 7,
     * invitee 9 and notify true give ?pet=7&invitee=9&notify=true.
     */
    @GET("removepetsharing/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun removePetSharing(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long,
        @Query("invitee") invitee: Long,
        @Query("notify") notify: Boolean
    ): Observable<JsonResponse<Void>>

    /**
     * identity and sign are passed on exactly as given. Nothing here computes sign, so the caller
     * must produce it before calling, as with unbindTracker.
     */
    @GET("bindtracker/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun bindTracker(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long,
        @Query("identity") identity: String,
        @Query("sign") sign: String
    ): Observable<JsonResponse<Void>>

    @GET("unbindtracker/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun unbindTracker(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long,
        @Query("sign") sign: String
    ): Observable<JsonResponse<Void>>

    @GET("updatepet/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun updatePet(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long,
        @QueryMap values: Map<String, Any?>
    ): Observable<JsonResponse<Void>>

    @GET("sharepet/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun sharePet(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("pet") pid: Long
    ): Observable<JsonResponse<ShareToken>>

    /**
     * No pet exists yet, so there is no pet parameter. Every field comes from values, and the new
     * pet's id comes back in PetIdResp.
     */
    @GET("registerpet/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun registerPet(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap values: Map<String, Any?>
    ): Observable<JsonResponse<PetIdResp>>

    /**
     * As with registerPet, every parameter apart from the four path segments comes from values.
     */
    @GET("updatehomewificoordinates/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun updateHomeWifiCoordinates(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @QueryMap values: Map<String, Any?>
    ): Observable<JsonResponse<Void>>
}
