/*
 * Retrofit endpoints for app-level data. getAppServers is an RxJava Observable of a JsonResponse
 * with a String payload, bound to a user session. getAppLatestVersion is a suspend call that needs
 * only tenant, project and OS type, with no user or session segment.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.VersionData
import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

@JvmSuppressWildcards
interface AppApi {

    companion object {
        private const val appServersPath = "getappservers"
    }

    //获得所有server地址
    @GET("$appServersPath/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getAppServers(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String
    ): Observable<JsonResponse<String>>

    @GET("getapplatestversion/{tenantId}/{projectId}")
    suspend fun getAppLatestVersion(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Query("ostype") osType: Int
    ): JsonResponse<VersionData>
}
