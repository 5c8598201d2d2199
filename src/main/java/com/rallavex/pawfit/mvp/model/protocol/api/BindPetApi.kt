/*
 * Suspend Retrofit calls under the busi/ prefix that manage pets and tracker permissions between
 * the session user and another user, named by the busiuser or busifriend ids. Each call uses the
 * fixed 1/8 segments followed by userId and sessionId, and each reply comes back wrapped in
 * JsonResponse. The payload is Unit where the server's body carries nothing the app reads.
 * acceptPermission grants access bounded by start and end values, revokeTrackerPermission
 * withdraws it for one tracker and pet, and listPermissionByOwner reads the grants back as
 * AuthPetHistory records.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.jsonbean.CreateFriendByOwnerResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BindPetApi {

    /**
     * user直接获取pet使用
     */
    @GET("busi/createpetbyowner/1/8/{userId}/{sessionId}")
    suspend fun createPetByOwner(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("busifriend") busiFriendId: Long,
        @Query("pet") pid: Long,
    ): JsonResponse<Unit>

    /**
     * 取消tracker权限
     */
    @GET("busi/revoketrackerpermission/1/8/{userId}/{sessionId}")
    suspend fun revokeTrackerPermission(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") trackerId: Long,
        @Query("pet") petId: Long,
        @Query("name") name: String,
        @Query("busiuser") busiuser: Long
    ): JsonResponse<Unit>

    /**
     * Takes only the busiuser id, and unlike most calls here it returns a typed payload,
     * CreateFriendByOwnerResponse, instead of Unit.
     */
    @GET("busi/createfriendbyowner/1/8/{userId}/{sessionId}")
    suspend fun createFriendByOwner(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("busiuser") busiuser: Long
    ): JsonResponse<CreateFriendByOwnerResponse>

    /**
     * start and end are raw Long values that pass through unchanged. The pet id goes under
     * busipet, not pet, and Retrofit percent-encodes name when it builds the URL.
     */
    @GET("busi/acceptpermission/1/8/{userId}/{sessionId}")
    suspend fun acceptPermission(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("name") name: String,
        @Query("tracker") trackerId: Long,
        @Query("busipet") petId: Long,
        @Query("busiuser") busiUserId: Long,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): JsonResponse<String>

    @GET("busi/listpermissionbyowner/1/8/{userId}/{sessionId}")
    suspend fun listPermissionByOwner(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): JsonResponse<List<AuthPetHistory>>

}
