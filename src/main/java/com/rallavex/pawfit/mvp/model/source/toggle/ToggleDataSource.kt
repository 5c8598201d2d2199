package com.rallavex.pawfit.mvp.model.source.toggle

import io.reactivex.Observable

/**
 * Server-side switches, each read as on or off.
 */
interface ToggleDataSource {
    fun switchToGMap(): Observable<Boolean>
    fun switchToAMap(): Observable<Boolean>
    fun exportCoord(): Observable<Boolean>
}
