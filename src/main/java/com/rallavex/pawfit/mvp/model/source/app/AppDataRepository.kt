package com.rallavex.pawfit.mvp.model.source.app

import com.rallavex.pawfit.mvp.model.jsonbean.AppPreference
import com.rallavex.pawfit.mvp.model.jsonbean.VersionData
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

import io.reactivex.Observable

/**
 * Forwards every call unchanged to the source it is given. It adds no caching or fallback of its
 * own.
 */
class AppDataRepository(private val appRemoteDataSource: AppDataSource):AppDataSource  {

    override fun queryMqttPath(user: UserRecord, lastValue: String): Observable<String> {
        return appRemoteDataSource.queryMqttPath(user, lastValue)
    }

    override suspend fun queryVersionInfo(): VersionData {
        return appRemoteDataSource.queryVersionInfo()
    }

    override suspend fun getPreference(): AppPreference? {
        return appRemoteDataSource.getPreference()
    }

}
