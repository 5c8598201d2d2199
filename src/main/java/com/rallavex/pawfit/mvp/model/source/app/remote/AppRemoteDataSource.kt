/*
 * Fetches app-level data from AppApi. The server path goes through an RxJava chain that falls back
 * to the caller's last known value. Version info and preferences use suspend calls, and the
 * preferences are parsed from JSON carried inside the version response.
 */
package com.rallavex.pawfit.mvp.model.source.app.remote

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.jsonbean.AppPreference
import com.rallavex.pawfit.mvp.model.jsonbean.VersionData
import com.rallavex.pawfit.mvp.model.protocol.api.AppApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.app.AppDataSource

import io.reactivex.Observable

class AppRemoteDataSource(private val appApi: AppApi):AppDataSource {

    override fun queryMqttPath(user: UserRecord, lastValue: String): Observable<String> {
        // Falls back to the last known value when the query fails
        fun resume(throwable: Throwable): Observable<String> {
            // An empty lastValue leaves nothing to fall back to, so the original error is passed
            // on.
            return if (lastValue.isNotEmpty()) {
                Observable.just(lastValue)
            } else {
                Observable.error(throwable)
            }
        }
        // onErrorResumeNext comes last in the chain, so an error raised by any earlier step,
        // including after the retries, reaches resume.
        return appApi.getAppServers("1", "1", user.uid, user.sid)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
            .onErrorResumeNext(::resume)
    }

    override suspend fun queryVersionInfo(): VersionData {
        return appApi.getAppLatestVersion("1","1",1).getOrThrow()
    }

    override suspend fun getPreference(): AppPreference? {
        // Preferences travel inside the version response, so each call makes its own version
        // query.
        val json = queryVersionInfo().preferenceJson
        if (json?.isNotEmpty() ==true ) {
            return try {
                GsonsHolder.getConvertor().fromJson<AppPreference>(json, object : TypeToken<AppPreference>() {}.type)
            }catch (throwable:Throwable) {
                // A parse failure returns null, just like a missing or empty field, so callers
                // cannot tell these cases apart.
                null
            }

        }
        return null
    }

}
