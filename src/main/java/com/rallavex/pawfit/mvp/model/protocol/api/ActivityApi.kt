/*
 * Declares a Retrofit GET that fetches activity statistics for one tracker between start and end,
 * typed as a String inside an RxJava Observable. Retrofit leaves sign, minute and pacethreshold
 * out of the query string when they are null.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

@JvmSuppressWildcards
interface ActivityApi {
    companion object {
        const val activityStatZipPath = "getactivitystatzip"
    }

    //获得活动数据
    @GET("$activityStatZipPath/{tenantId}/{projectId}/{userId}/{sessionId}")
    fun getActivityStatZip(
        @Path("tenantId") tenantId: String,
        @Path("projectId") projectId: String,
        @Path("userId") userId: String,
        @Path("sessionId") sessionId: String,
        @Query("tracker") tracker: Long,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("sign") sign:String?,
        @Query("minute") minute: Int?,
        @Query("pacethreshold") pacethreshold: Int?
    ): Observable<String>
}
