/*
 * Forwards the three AppDataSource calls unchanged to the source it wraps. It also adds
 * getLatestVersion, which runs the suspend version query as an Observable and turns the result
 * into a Version.
 */
package com.rallavex.pawfit.mvp.model.source.app

import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.mvp.model.jsonbean.AppPreference
import com.rallavex.pawfit.mvp.model.jsonbean.Version
import com.rallavex.pawfit.mvp.model.jsonbean.VersionExtras
import com.rallavex.pawfit.mvp.model.jsonbean.VersionData
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

import io.reactivex.Observable

/**
 * All data comes from the single source passed in, and the repository keeps no state of its own.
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

    /**
     * The server's latest version as a Version: its text is "<versionCode>,<versionName>" (text
     * without a comma fails) and the download extras are JSON.
     */
    fun getLatestVersion(): Observable<Version> = suspendToObservable { queryVersionInfo() }.map {
        // For "12,1.2.0" the index is 2, which gives code 12 and name "1.2.0". Only the first
        // comma splits the text, so any later commas stay in the name.
        val index = it.version.indexOf(",")
        Version(
            it.version.substring(0, index).toInt(),
            it.version.substring(index + 1),
            it.download?.takeIf { json -> json.isNotBlank() }
                ?.let { json -> GsonsHolder.getConvertor().fromJson(json, VersionExtras::class.java) }
        )
    }

}
