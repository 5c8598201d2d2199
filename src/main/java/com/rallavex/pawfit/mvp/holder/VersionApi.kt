/*
 * Retrofit declaration of the endpoint that returns the latest app version for a tenant and
 * project, filtered by OS type, as an RxJava Observable.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.VersionData
import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

@JvmSuppressWildcards
interface VersionApi {

    /**
     * tenantId and projectId fill the path segments, and ostype is sent as a query parameter.
     */
    @GET("getapplatestversion/{tenantId}/{projectId}")
    fun getLatestVersion(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Query("ostype") ostype: Int
    ): Observable<JsonResponse<VersionData>>
}
