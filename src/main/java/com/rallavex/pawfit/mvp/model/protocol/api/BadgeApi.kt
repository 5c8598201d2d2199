/*
 * Three suspend Retrofit reads of badge data for a user session. They return all available badges,
 * the session user's own badge records, and the badge records of one pet reached through a friend
 * id and a pet id. The last two share the PetBadgeData element type, so callers can handle both
 * lists the same way.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.BadgeData
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PetBadgeData
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BadgeApi {

    /**
     * 获取徽章列表
     */
    @GET("listavailablebadge/1/1/{userId}/{sessionId}")
    suspend fun listAvailableBadges(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
    ): JsonResponse<List<BadgeData>>

    /**
     * 获得宠物成就列表
     */
    @GET("listbadgerecord/1/1/{userId}/{sessionId}")
    suspend fun listBadgeRecords(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): JsonResponse<List<PetBadgeData>>

    /**
     * 查看宠物的徽章记录
     */
    @GET("listbadgerecordbypet/1/1/{userId}/{sessionId}")
    suspend fun listBadgeRecordsByPet(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("friend") friendId: Long,
        @Query("pet") petId: Long
    ): JsonResponse<List<PetBadgeData>>

}
