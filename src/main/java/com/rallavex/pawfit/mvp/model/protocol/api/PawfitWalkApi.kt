/*
 * Declares the Retrofit endpoints for walks, walk coordinates, friends, markers, other users'
 * pets, live sharing and the selected pet, as suspend functions that callers await from a
 * coroutine. Each path name sits in the companion object as a compile-time constant and is spliced
 * into the matching @GET or @POST template, so a constant and its annotation must change together.
 * Except for accountExist, every call puts tenantId, projectId, userId and sessionId, in that
 * order, into the path. Most calls send their inputs as query parameters even when they change
 * server state; only addMarker and startWalk post form fields. Most return a nullable
 * JsonResponse, but listWalkCoorZip and listWalkZip return the raw body as a String.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import androidx.annotation.Nullable
import com.rallavex.pawfit.mvp.model.jsonbean.AddWalkPetResponse
import com.rallavex.pawfit.mvp.model.jsonbean.CreateFriendResp
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.OtherBaseProfile
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkSelectedPet
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkStatData

import kotlin.jvm.JvmSuppressWildcards

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from emitting wildcard generics such as List<? extends WalkFriendData> in the JVM
 * signatures, so Retrofit and its converter see the element and map types exactly as declared
 * here.
 */
@JvmSuppressWildcards
interface PawfitWalkApi {

    /**
     * These must stay const val, because annotation arguments only accept compile-time constants.
     * None of them starts with a slash, so Retrofit resolves each one relative to its base URL.
     */
    companion object {

        /**
         * Used by shareWalkReport, whose five query values are all required and non-null.
         */
        const val shareWalkReport = "sharewalkreport"
        const val listWalkCoorZip = "listwalkcoorzip"

        /**
         * Used by walkStat, which takes one walk id as the walk query value and returns
         * WalkStatData.
         */
        const val walkStat = "walkstat"
        /**
         * Used by uploadWalkCoor. Each call sends a single fix (lat, lng, accuracy) for one walk
         * id, so a track takes one request per point. The selectedpets value is passed through as
         * the caller's own string.
         */
        const val uploadWalkCoor = "uploadwalkcoor"
        /**
         * Used by deleteFriend, which takes the friend's numeric id.
         */
        const val deleteFriend = "deletefriend"

        /**
         * Used by listFriend. It takes only the four path segments and no query, and returns a
         * list of WalkFriendData.
         */
        const val listFriend = "listfriend"
        const val updateFriend = "updatefriend"
        /**
         * Used by addOthersPet. This is also a query-map call, and it returns an
         * AddWalkPetResponse.
         */
        const val addOthersPet = "addotherspet"

        const val addMarker = "addmarker"

        /**
         * Used by removeMarker, which takes the marker id.
         */
        const val removeMarker = "removemarker"
        /**
         * Used by startWalk, the other form-encoded POST call. It returns PawfitWalkData.
         */
        const val startWalk = "startwalk"
        /**
         * Used by stopWalk, which takes a walk id. Its data is decoded as a HashMap of String to
         * Int.
         */
        const val stopWalk = "stopwalk"
        /**
         * Used by listWalkZip. As with listWalkCoorZip, the body is returned as a raw String.
         */
        const val listWalkZip = "listwalkzip"
        /**
         * Used by accountExist, the only path here built from tenantId and projectId alone, with
         * no user or session segment.
         */
        const val accountExist = "accountexist"
        /**
         * Used by getAccountProfile, which looks up a profile by its pawfitid string.
         */
        const val getAccountProfile = "getaccountprofile"
        /**
         * Used by the Kotlin method named updateOtherPet, a query-map call whose data is typed as
         * Any.
         */
        const val updateOthersPet = "updateotherspet"
        /**
         * Used by sendFriendRequest. Its friendidforupdate parameter defaults to null, and
         * Retrofit then leaves that key out entirely. Booleans are sent as true or false under the
         * key accessible.
         */
        const val sendFriendRequest = "sendfriendrequest"
        /**
         * Used by acceptFriendRequest, which takes the id of the request message plus the same
         * accessible flag.
         */
        const val acceptFriendRequest = "acceptfriendrequest"
        /**
         * Used by createFriend. This is a query-map call, and it returns CreateFriendResp.
         */
        const val createFriend = "createfriend"
        /**
         * Used by removeOthersPet, which takes the pet id under the key pet.
         */
        const val removeOthersPet = "removeotherspet"
        /**
         * Used by updateFriendAccess. Its flag is sent under allow and the friend under
         * frienduserid, not the accessible key used by the request calls, so these keys cannot be
         * swapped between calls.
         */
        const val updateFriendAccess = "updatefriendaccess"
        /**
         * Used by startLiveShare. It has the same four query values as stopLiveShare: walk,
         * selectedpet, friends and name.
         */
        const val startLiveShare = "startliveshare"
        /**
         * Used by stopLiveShare. Its data is typed as Any, so callers get no typed payload.
         */
        const val stopLiveShare = "stopliveshare"
        /**
         * Used by listLiveShare, which returns a list of WalkShareData for one walk id.
         */
        const val listLiveShare = "listliveshare"
        /**
         * Used by getSelectedPet. Here the selected pet id goes under the key pet, not selectedpet
         * as in the walk and share calls.
         */
        const val getSelectedPet = "getselectedpet"
        /**
         * Used by updateSelectedPet. It sends markers and message as plain strings alongside the
         * pet id and returns the updated WalkSelectedPet.
         */
        const val updateSelectedPet = "updateselectedpet"
    }

    /**
     * Retrofit fills the four path segments in order and appends the query values. For example,
     * with tenantId "t", projectId "p", userId "u", sessionId "s", selectedPetId 5 and originpetid
     * 7, the URL is sharewalkreport/t/p/u/s?selectedpet=5&originpetid=7&friends=…&sender=…&pet=…,
     * where each Long is written in decimal. The nullable JsonResponse<Unit> carries only the
     * status, with no data.
     */
    @GET("$shareWalkReport/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun shareWalkReport(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("selectedpet") selectedPetId: Long,
            @Query("originpetid") originpetid: Long,
            @Query("friends") friends: String,
            @Query("sender") sender: String,
            @Query("pet") petName: String
    ): JsonResponse<Unit>?

    @GET("$listWalkCoorZip/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun listWalkCoorZip(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("selectedpet") selectedpet: Long,
            @Query("from") @Nullable from: Long?,
            @Query("sign") sha: String?
    ): String?

    @GET("$walkStat/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun walkStat(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("walk") walkId: Long
    ): JsonResponse<WalkStatData>?

    @GET("$uploadWalkCoor/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun uploadWalkCoor(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("lat") lat: Double,
            @Query("lng") lng: Double,
            @Query("walk") walk: Long,
            @Query("accuracy") accuracy: Double,
            @Query("selectedpets") selectedpets: String
    ): JsonResponse<Unit>?

    @GET("$deleteFriend/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun deleteFriend(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("friend") friend: Long
    ): JsonResponse<Unit>?


    @GET("$listFriend/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun listFriend(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
    ): JsonResponse<List<WalkFriendData>>?


    @GET("$updateFriend/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun updateFriend(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @QueryMap queryMap: HashMap<String, Any>
    ): JsonResponse<Unit>?

    @GET("$addOthersPet/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun addOthersPet(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @QueryMap queryMap: HashMap<String, Any>
    ): JsonResponse<AddWalkPetResponse>?

    @FormUrlEncoded
    @POST("$addMarker/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun addMarker(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @FieldMap postMap: HashMap<String, String>
    ): JsonResponse<List<WalkMarkerData>>?

    @GET("$removeMarker/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun removeMarker(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("marker") marker: Long
    ): JsonResponse<Unit>?

    @FormUrlEncoded
    @POST("$startWalk/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun startWalk(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @FieldMap postMap: HashMap<String, String>
    ): JsonResponse<PawfitWalkData>?


    @GET("$stopWalk/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun stopWalk(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("walk") walk: Long
    ): JsonResponse<HashMap<String, Int>>?

    @GET("$listWalkZip/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun listWalkZip(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
    ): String?

    @GET("$accountExist/{tenantId}/{projectId}")
    suspend fun accountExist(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Query("account") account: String
    ): JsonResponse<Boolean>?


    @GET("$getAccountProfile/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun getAccountProfile(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("pawfitid") pawfitId: String
    ): JsonResponse<OtherBaseProfile>?

    @GET("$updateOthersPet/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun updateOtherPet(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @QueryMap queryMap: HashMap<String, Any>
    ): JsonResponse<Any>?

    @GET("$sendFriendRequest/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun sendFriendRequest(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("pawfitid") pawfitid: String,
            @Query("accessible") allow: Boolean,
            @Query("friendidforupdate") friendId: Long? = null
    ): JsonResponse<Unit>?

    @GET("$acceptFriendRequest/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun acceptFriendRequest(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("message") messageId: Long,
            @Query("accessible") allow: Boolean
    ): JsonResponse<Unit>?

    @GET("$createFriend/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun createFriend(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @QueryMap queryMap: HashMap<String, Any>
    ): JsonResponse<CreateFriendResp>?

    @GET("$removeOthersPet/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun removeOthersPet(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("pet") pet: Long
    ): JsonResponse<Unit>?

    @GET("$updateFriendAccess/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun updateFriendAccess(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("frienduserid") friendId: Long,
            @Query("allow") allow: Boolean
    ): JsonResponse<Unit>?

    @GET("$startLiveShare/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun startLiveShare(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("walk") walkId: Long,
            @Query("selectedpet") selectedpet: Long,
            @Query("friends") friends: String,
            @Query("name") name: String
    ): JsonResponse<Any>?


    @GET("$stopLiveShare/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun stopLiveShare(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("walk") walkId: Long,
            @Query("selectedpet") selectedpet: Long,
            @Query("friends") friends: String,
            @Query("name") name: String
    ): JsonResponse<Any>?

    @GET("$listLiveShare/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun listLiveShare(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("walk") walkId: Long
    ): JsonResponse<List<WalkShareData>>?

    @GET("$getSelectedPet/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun getSelectedPet(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("pet") selectedPetId: Long
    ): JsonResponse<WalkSelectedPet>?

    @GET("$updateSelectedPet/{tenantId}/{projectId}/{userId}/{sessionId}")
    suspend fun updateSelectedPet(
            @Path("tenantId") tenantId: String,
            @Path("projectId") projectId: String,
            @Path("userId") userId: String,
            @Path("sessionId") sessionId: String,
            @Query("pet") selectedPetId: Long,
            @Query("markers") markers: String,
            @Query("message") message: String
    ): JsonResponse<WalkSelectedPet>?
}
