/*
 * Fetches the latest app version record over Retrofit on the IO scheduler with retries, unwraps
 * the response data, and turns it into a Version paired with an optional AppPreference. The
 * download field is parsed as VersionExtras JSON, the preference field as AppPreference JSON, and
 * the version string is split at its first comma into a code and a name.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Activity
import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.constant.appRetrofitQualifier
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.jsonbean.AppPreference
import com.rallavex.pawfit.mvp.model.jsonbean.Version
import com.rallavex.pawfit.mvp.model.jsonbean.VersionExtras
import io.reactivex.Observable
import org.koin.android.ext.android.getKoin
import retrofit2.Retrofit

object VersionDataRepository {

    /**
     * Emits one pair, or an error when the version string has no comma, its code part is not an
     * integer, or the download JSON fails to parse.
     */
    fun queryVersion(activity: Activity): Observable<Pair<Version, AppPreference?>> {
        return activity.getKoin().get<Retrofit>(appRetrofitQualifier())
            .create(VersionApi::class.java)
            .getLatestVersion("1", "1", VersionAction.getRequestCode())
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
            .flatMap {
                // Built up front but returned only when no comma is found, so the caller sees an
                // IndexOutOfBoundsException for that case.
                val invalidFormatError = Observable.error<Pair<Version,AppPreference?>>(
                    IndexOutOfBoundsException(
                        "Version format error"
                    )
                )
                try {
                    // A null or blank download leaves extras null, while a parse failure here
                    // reaches the outer catch and fails the stream.
                    val versionExtras = if (it.download?.isNotBlank()==true) {
                        val json: String? = it.download
                        val type = object : TypeToken<VersionExtras>() {}.type
                        GsonsHolder.getConvertor().fromJson<VersionExtras>(json, type)
                    } else {
                        null
                    }
                    // Unlike the extras, a malformed preference is swallowed to null, so it never
                    // fails the version query.
                    val appPreference = try {
                        it.preference?.takeIf { it.isNotEmpty() }?.let {
                            val json: String? = it
                            val type = object : TypeToken<AppPreference>() {}.type
                            GsonsHolder.getConvertor().fromJson<AppPreference>(json, type)
                        }
                    } catch (e: Throwable) {
                        null
                    }
                    // The version string is "<versionCode>,<versionName>"
                    it.version.indexOf(",").let { index ->
                        if (index != -1) {
                            val v = Version()
                            // For "123,2.1.0" the index is 3, giving versionCode 123 and
                            // versionName "2.1.0". Any later commas stay in the name, and a
                            // non-numeric code throws NumberFormatException, which is caught
                            // below.
                            v.versionCode = it.version.substring(0, index).toInt()
                            v.versionName = it.version.substring(index + 1, it.version.length)
                            v.extras = versionExtras
                            Observable.just<Pair<Version, AppPreference?>>(Pair(v, appPreference))
                        } else {
                            invalidFormatError
                        }
                    }
                } catch (e: Exception) {
                    // Turns any parse exception into an error emission instead of letting it
                    // escape the flatMap lambda.
                    Observable.error(e)
                }
            }
    }

}
