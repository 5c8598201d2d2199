/*
 * Declares the Retrofit calls for a live location-sharing session. Every call is a suspending GET
 * that returns the server's JsonResponse envelope, and each path is the endpoint name, the fixed
 * segments 1/1, then userId and sessionId. startSharing is the only call without a sharingid query
 * value: it sends the caller's coordinates and gets a StartSharingResp, while every other call
 * names the session by sharingid. The host-side and friend-side calls mirror each other, with
 * separate position uploads, separate position reads and separate stop calls that carry the
 * friend's user id.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.FriendLocationResp
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.StartSharingResp

import java.util.HashMap

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 共享请求接口
 */
interface ShareLocationApi {

    @GET("stopsharing/1/1/{userId}/{sessionId}")
    suspend fun stopSharing(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long
    ): JsonResponse<Unit>

    /**
     * Sends frienduserid as well as sharingid, so the stop applies to one friend;
     * friendStopSharing takes the same two values under a different path.
     */
    @GET("stopsharingtofriend/1/1/{userId}/{sessionId}")
    suspend fun stopSharingToFriend(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long,
        @Query("frienduserid") friendUid: Long
    ): JsonResponse<Unit>

    @GET("startsharing/1/1/{userId}/{sessionId}")
    suspend fun startSharing(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): JsonResponse<StartSharingResp>

    /**
     * Identifies the invitation twice, by the messageid of the sharing message and by sharingid;
     * acceptLocationSharing takes the same pair.
     */
    @GET("declinelocationsharing/1/1/{userId}/{sessionId}")
    suspend fun declineLocationSharing(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("messageid") messageId: Long,
        @Query("sharingid") sharingId: Long
    ): JsonResponse<Unit>

    @GET("uploadfriendlocation/1/1/{userId}/{sessionId}")
    suspend fun uploadFriendLocation(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): JsonResponse<Unit>

    @GET("friendstopsharing/1/1/{userId}/{sessionId}")
    suspend fun friendStopSharing(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long,
        @Query("frienduserid") friendUid: Long
    ): JsonResponse<Unit>

    /**
     * Returns a single FriendLocationResp for the host, while getFriendLocations returns a map of
     * the same type.
     */
    @GET("gethostlocation/1/1/{userId}/{sessionId}")
    suspend fun getHostLocation(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long
    ): JsonResponse<FriendLocationResp>

    /**
     * The data is decoded into a java.util.HashMap keyed by string, so it holds one
     * FriendLocationResp per key rather than a list.
     */
    @GET("getfriendlocations/1/1/{userId}/{sessionId}")
    suspend fun getFriendLocations(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long
    ): JsonResponse<HashMap<String, FriendLocationResp>>

    @GET("uploadhostlocation/1/1/{userId}/{sessionId}")
    suspend fun uploadHostLocation(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): JsonResponse<Unit>

    @GET("sendsharingmsg/1/1/{userId}/{sessionId}")
    suspend fun sendSharingMsg(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("sharingid") sharingId: Long,
        @Query("frienduserid") friendUid: Long
    ): JsonResponse<Unit>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null lat or lng is dropped
     * from the URL instead of being sent as text; accessible is sent as true or false.
     */
    @GET("acceptlocationsharing/1/1/{userId}/{sessionId}")
    suspend fun acceptLocationSharing(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("messageid") msgId: Long,
        @Query("accessible") accessible: Boolean,
        @Query("sharingid") sharingId: Long,
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?
    ): JsonResponse<Unit>


}
