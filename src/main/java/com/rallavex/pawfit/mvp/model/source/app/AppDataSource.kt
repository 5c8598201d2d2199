/*
 * Contract for app-level server data: the MQTT path is delivered as an Observable, while version
 * info and preferences come from suspend calls.
 */
package com.rallavex.pawfit.mvp.model.source.app

import com.rallavex.pawfit.mvp.model.jsonbean.AppPreference
import com.rallavex.pawfit.mvp.model.jsonbean.VersionData
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

import io.reactivex.Observable

interface AppDataSource {
    fun queryMqttPath(user: UserRecord, lastValue: String): Observable<String>
    suspend fun queryVersionInfo(): VersionData
    /**
     * Implementations may return null when no preference can be produced.
     */
    suspend fun getPreference():AppPreference?
}
