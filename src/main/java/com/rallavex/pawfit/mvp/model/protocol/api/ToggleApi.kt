package com.rallavex.pawfit.mvp.model.protocol.api

import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The toggle server: each switch answers as plain text, "1" when it is on.
 */
interface ToggleApi {

    @GET("switchtogmap")
    fun switchToGMap(): Observable<String>

    @GET("switchtoamap")
    fun switchToAMap(): Observable<String>

    @GET("exportcoord")
    fun exportCoord(): Observable<String>
}
