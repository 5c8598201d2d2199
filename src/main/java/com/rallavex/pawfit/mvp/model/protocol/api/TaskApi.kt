/*
 * Declares one suspending GET that sends breed, type and sign and gets back a JsonResponse holding
 * a list of Int values.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse

import kotlin.jvm.JvmSuppressWildcards

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Keeps Kotlin from writing wildcard types into the generated Java signatures, which Retrofit
 * reads by reflection.
 */
@JvmSuppressWildcards
interface TaskApi {

    @GET("stat/recommendgoal/1/1/{userId}/{sessionId}")
    suspend fun recommendGoal(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("breed") breed: String,
        @Query("type") type: Int,
        @Query("sign") sign: String
    ): JsonResponse<List<Int>>

}
