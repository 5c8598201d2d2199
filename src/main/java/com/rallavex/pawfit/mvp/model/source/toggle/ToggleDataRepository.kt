/*
 * Each method returns the remote source's Observable untouched, adding no caching, threading or
 * error handling, so subscribing here is subscribing to the remote call itself.
 */
package com.rallavex.pawfit.mvp.model.source.toggle

import io.reactivex.Observable

/**
 * Forwards every call unchanged to the remote source.
 */
class ToggleDataRepository(private val toggleRemoteDataSource: ToggleDataSource) : ToggleDataSource {

    override fun switchToGMap(): Observable<Boolean> {
        return toggleRemoteDataSource.switchToGMap()
    }

    override fun switchToAMap(): Observable<Boolean> {
        return toggleRemoteDataSource.switchToAMap()
    }

    override fun exportCoord(): Observable<Boolean> {
        return toggleRemoteDataSource.exportCoord()
    }
}
