/*
 * Posts user feedback as a form-encoded body. Each entry in the map becomes one form field, and
 * the user and session fill the path.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import java.util.HashMap
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface FeedbackApi {

    /**
     * 上传反馈
     */
    @FormUrlEncoded
    @POST("uploadfeedback/1/1/{userId}/{sessionId}")
    suspend fun uploadFeedback(
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @FieldMap map: HashMap<String, String>
    ): JsonResponse<Unit>
}
