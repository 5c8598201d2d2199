package com.rallavex.pawfit.mvp.model.source.ad

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.notImplement
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.capitalize
import com.rallavex.pawfit.mvp.model.jsonbean.AdData
import com.rallavex.pawfit.mvp.model.jsonbean.AdType
import com.rallavex.pawfit.mvp.model.jsonbean.AdUrlActionData
import com.rallavex.pawfit.mvp.model.jsonbean.AdUrlWithAction
import com.rallavex.pawfit.mvp.model.protocol.api.AdApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.HashMap
import java.util.HashSet

/**
 * Holds one user's ads in memory, keyed by AdType, persists them through dataHolder under a
 * per-user key, and tracks which types have been shown since the last loadAds call.
 */
class AdDataRepository(
    private val adApi: AdApi
) {
    private val dataHolder = SecurelyDataHolder.forAdNew()
    /**
     * A var because loadAds and saveAds replace the whole map instead of mutating it, so callers
     * of getAd must not keep an old map reference.
     */
    private var ads = HashMap<AdType, AdData>()
    /**
     * Kept only in memory and never saved, so isShown answers for the time since the last loadAds.
     */
    private val shownTypes = HashSet<AdType>()

    // Ads are not fetched remotely; the result is always empty.
    suspend fun queryAds(user: UserRecord): Map<AdType, AdData> {
        return emptyMap()
    }

    /**
     * Index 1 builds SPLASH, 2 builds DIALOG and 3 builds PROFILE; the range stops before 4, so
     * the else branch is not reached from this loop.
     */
    private fun parseAds(origin: Map<String, Any?>): HashMap<AdType, AdData> {
        val ads = HashMap<AdType, AdData>()
        (1 until 4).forEach {
            val actionKey = buildAdKey(it, "action")
            val startTimeKey = buildAdKey(it, "startTime")
            val endTimeKey = buildAdKey(it, "endTime")
            val imageUrlKey = buildAdKey(it, "imageUrl")
            val actionUrlKey = buildAdKey(it, "actionUrl")
            val durationKey = buildAdKey(it, "duration")
            val displayTimesKey = buildAdKey(it, "displayTimes")
            val enableKey = buildAdKey(it, "enable")
            val extEnableKey = buildAdKey(it, "extEnable")
            val extKey = buildAdKey(it, "ext")
            val imageUrlIntKey = buildAdKey(it, "imageUrlInt")
            val extIntKey = buildAdKey(it, "extInt")

            // An index without an action key produces no entry, so the result can hold zero to
            // three ads.
            if (!origin.containsKey(actionKey)) {
                return@forEach
            }
            // The string template turns a null value into the text "null" instead of failing.
            val action = "${origin[actionKey]}"
            // These hard casts throw on a missing or wrongly typed value, and nothing here catches
            // that, so the whole parse fails rather than skipping one index.
            val startTime = (origin[startTimeKey] as Number).toLong()
            val endTime = (origin[endTimeKey] as Number).toLong()
            val imageUrl = "${origin[imageUrlKey]}"
            val actionUrl = "${origin[actionUrlKey]}"
            val duration = (origin[durationKey] as Number).toLong()
            val displayTimes = (origin[displayTimesKey] as Number).toInt()
            val enable = origin[enableKey] as Boolean
            // A missing or non-Boolean extEnable falls back to false instead of throwing.
            val extEnable = origin[extEnableKey] as? Boolean ?: false
            val adData = AdData().apply {
                this.action = action
                this.startTime = startTime
                this.endTime = endTime
                this.imageUrl = imageUrl
                this.actionUrl = actionUrl
                this.duration = duration
                time = displayTimes
                this.enable = enable
                adExtEnable = extEnable
            }
            // ext and extInt share one try, so a bad ext JSON also skips extInt, and the error is
            // only logged.
            try {
                origin[extKey]?.toString()?.takeIf { it.isNotEmpty() }?.let {
                    val json = GsonsHolder.getConvertor().fromJson<List<AdUrlActionData>>(
                        it, object : TypeToken<List<AdUrlActionData>>() {}.type
                    )

                    adData.newExtAds = json.map { ad ->
                        AdUrlWithAction().apply {
                            this.action = ad.action
                            this.imageUrl = ad.imgUrl
                            this.actionUrl = ad.actionUrl
                        }
                    }
                }
                origin[extIntKey]?.toString()?.takeIf { it.isNotEmpty() }?.let {
                    // extInt maps a string key to its own list of image and action entries, each
                    // converted the same way as the ext list.
                    val json = GsonsHolder.getConvertor().fromJson<Map<String, List<AdUrlActionData>>>(
                        it, object : TypeToken<Map<String, List<AdUrlActionData>>>() {}.type
                    )
                    adData.newExtAdsInt = json.entries.map { entry ->
                        entry.key to entry.value.map { ad ->
                            AdUrlWithAction().apply {
                                this.action = ad.action
                                this.imageUrl = ad.imgUrl
                                this.actionUrl = ad.actionUrl
                            }
                        }
                    }.toMap()
                }
            } catch (e: Throwable) {
                AppLog.addErrorWithTag("convertAd", AppLog.getStackTraceString(e))
            }

            // imageUrlInt has its own try, so its failure leaves the ext fields already set.
            try {
                origin[imageUrlIntKey]?.toString()?.takeIf { it.isNotEmpty() }?.let {
                    adData.adUrlWithAction.images =
                        GsonsHolder.getConvertor().fromJson<HashMap<String, String>>(
                            it, object : TypeToken<HashMap<String, String>>() {}.type
                        )
                }
            } catch (e: Throwable) {
                AppLog.addErrorWithTag("queryAds", AppLog.getStackTraceString(e))
            }
            val adType = when(it) {
                1 -> {
                    AdType.SPLASH
                }
                2 -> {
                    AdType.DIALOG
                }
                3 -> {
                    AdType.PROFILE
                }
                else -> {
                    notImplement()
                }
            }
            adData.adType = adType
            ads[adType] = adData
        }
        return ads
    }

    private fun buildAdKey(index: Int, name: String): String {
        // For index 2 and "startTime", the key is "ad2" followed by the capitalize result of
        // "startTime".
        return "ad$index${name.capitalize()}"
    }

    suspend fun downloadFile(url: String, file: File) {
        // An empty url is skipped, so no request is made and no file is created.
        if (url.isNotEmpty()) {
            downloadToFile(url, file)
        }
    }

    /**
     * Runs on the IO dispatcher and reads the whole body into memory before writing; any failure
     * deletes the file and is only logged, so the caller cannot tell success from failure except
     * by checking the file.
     */
    suspend fun downloadToFile(url: String, file: File): Unit = withContext(Dispatchers.IO) {
        try {
            val body = adApi.downloadFile(url)
            val input = body.byteStream()
            if (!file.exists()) {
                file.createNewFile()
            }
            file.writeBytes(input.readBytes())
            AppLog.addDebug("queryAds downloadFile $url success")
        } catch (e: Throwable) {
            file.delete()
            AppLog.addError("queryAds downloadFile $url file ${e.message}")
        }
    }

    fun getAd(type: AdType): AdData? {
        // Returns null until loadAds or saveAds has filled the map for this type.
        return ads[type]
    }

    fun loadAds(user: UserRecord) {
        val str = dataHolder.getString(getStorageKey(user))
        AppLog.addDebug("adHolder str = $str")

        // Cleared first so that a missing, empty or unparsable stored string leaves no ads instead
        // of the previous user's.
        ads.clear()
        if (str != null && str.isNotEmpty()) {
            try {
                // Gson rebuilds the AdType keys from their stored names.
                ads = GsonsHolder.getConvertor().fromJson(
                    str, object : TypeToken<HashMap<AdType, AdData>>() {}.type
                )
            } catch (e: Exception) {
                //ignore
            }
        }
        AppLog.addDebug("adHolder str = ${GsonsHolder.getConvertor().toJson(ads)}")
        // Reloading resets the shown state, so every type counts as unshown again.
        shownTypes.clear()
    }

    fun isShown(type: AdType): Boolean {
        return shownTypes.contains(type)
    }

    fun recordShow(user: UserRecord, type: AdType) {
        // The type is marked shown even when no ad exists for it, and the map is saved either way.
        shownTypes.add(type)
        ads[type]?.apply {
            this.showTime += 1
        }
        saveAds(user)
    }

    private fun saveAds(user: UserRecord, newAds: HashMap<AdType, AdData>? = null) {
        if (newAds != null) {
            ads = newAds
        }
        // The whole map is written each time, replacing any earlier value stored under this user's
        // key.
        dataHolder.putString(getStorageKey(user), GsonsHolder.getConvertor().toJson(ads))
    }

    companion object {
        fun getStorageKey(user: UserRecord): String {
            // For a uid of 42 the key is "AD_42"; being in the companion, it can be built without
            // a repository instance.
            return "AD_${user.uid}"
        }
    }
}
