/*
 * Declares a Retrofit call that posts a multipart form to a caller-supplied URL, sending string
 * fields and one file part, and returns the response body as a String.
 */
package com.rallavex.pawfit.mvp.model.protocol.api

import kotlin.jvm.JvmSuppressWildcards
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

@JvmSuppressWildcards
interface AliyunApi {

    @POST
    @Multipart
    suspend fun uploadMultipart(
        @Url url: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards String>,
        @Part image: MultipartBody.Part,
    ): String

}
