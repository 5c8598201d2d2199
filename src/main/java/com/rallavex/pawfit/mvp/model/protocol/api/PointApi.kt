/*
 * Declares one Retrofit POST that uploads a caller-built RequestBody, sent as-is with its own
 * content type, to the log upload route under the four session path segments.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PointRecordResp
import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

@JvmSuppressWildcards
interface PointApi {

    @POST("$LOG_UPLOAD_PATH/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun uploadLog(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Body body: RequestBody
    ): Observable<JsonResponse<PointRecordResp>>

    companion object {

        // Public, so code outside this interface can reuse the route.
        const val LOG_UPLOAD_PATH = "log/upload"

    }
}
