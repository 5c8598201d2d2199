/*
 * Two suspend Retrofit calls: one reads a map of loosely typed values for the user's session, and
 * the other downloads any file by its URL.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AdApi {

    /**
     * Callers that leave out os send ostype=1.
     */
    @GET("getpreference/1/1/{userId}/{sessionId}")
    suspend fun queryAds(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("ostype") os: Int = 1
    ): JsonResponse<HashMap<String, Any>>

    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody
}
