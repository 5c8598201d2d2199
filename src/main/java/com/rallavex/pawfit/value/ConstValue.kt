package com.rallavex.pawfit.value

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.rallavex.amap.DMapHolder
import com.rallavex.base.utils.AppLog
import com.rallavex.gmap.GMapHolder
import com.rallavex.imap.IMapHolder
import com.rallavex.pawfit.BuildConfig
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.mvp.model.jsonbean.MapType
import com.rallavex.pawfit.mvp.model.jsonbean.ToMapAction
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.translate.ChineseLanguage
import com.rallavex.pawfit.mvp.ui.translate.EnglishLanguage
import com.rallavex.pawfit.mvp.ui.translate.FrenchLanguage
import com.rallavex.pawfit.mvp.ui.translate.GermanyLanguage
import com.rallavex.pawfit.mvp.ui.translate.ILanguage
import com.rallavex.pawfit.mvp.ui.translate.ItalianoLanguage
import com.rallavex.pawfit.mvp.ui.translate.SpanishLanguage
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * The settings of this flavour: which map the app uses, its languages and locales, the device id
 * sent as push token, the limits of pets and safety zones, and the app's web addresses.
 */
object ConstValue {

    private const val TAG = "ConstValue"
    private const val PREFS_NAME = "const_value"
    private const val KEY_DEVICE_ID = "device_id"

    const val websiteUrl = "https://www.petapp.example"

    const val contactAddress = "www.petapp.example"

    /** Pets an owner may add without a paid plan. */
    const val freePetLimit = 5

    /** Shared pets a user may accept. */
    private const val PAID_PET_LIMIT = 10

    private const val RETRY_COUNT = 3

    /** Radius in metres under which a zone gets a size warning, and the default lower bound. */
    const val defaultSafetyZoneRadius = 100.0

    private const val MAX_SAFETY_ZONE_RADIUS = 1000.0

    /** (min, max) radius of a safety zone in metres. */
    @JvmStatic
    val defaultSafetyZoneRange: Pair<Double, Double> = defaultSafetyZoneRadius to MAX_SAFETY_ZONE_RADIUS

    /** The range that stored zones smaller than the default may keep. */
    @JvmStatic
    val minSafetyZoneRange: Pair<Double, Double> = 50.0 to MAX_SAFETY_ZONE_RADIUS

    private var application: Application? = null

    /** Resolved once a launch; onLaunch clears it. */
    private var resolvedMapType: MapType? = null

    private var cachedDeviceId: String? = null

    fun initialize(app: Application) {
        application = app
        cachedDeviceId = null
        AppLog.infoWithTag(TAG, "flavor = ${getFlavor()}, deviceId = $deviceId")
    }

    /**
     * Starts a new launch: the map type is resolved again on the next request.
     */
    fun onLaunch() {
        resolvedMapType = null
    }

    fun getFlavor(): String? = BuildConfig.FLAVOR_SUFFIX.removePrefix("_").ifEmpty { null }

    /**
     * AMap in China, Google Maps elsewhere, decided by the country of the default locale.
     */
    fun resolveMapType(app: Application): MapType {
        resolvedMapType?.let { return it }
        val country = app.resources.configuration.locales[0]?.country ?: Locale.getDefault().country
        val type = if (country.equals(Locale.CHINA.country, true)) MapType.AMAP else MapType.GMAP
        resolvedMapType = type
        return type
    }

    /**
     * A map holder for the map type the app resolved at start.
     */
    fun createMapHolder(): IMapHolder = when (getApp().mapType) {
        MapType.AMAP -> DMapHolder()
        else -> GMapHolder()
    }

    /**
     * Tells the AMap location and map search SDKs that their privacy terms were shown and agreed to.
     */
    fun setupMapPrivacy(context: Context, sdkName: String) {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        ServiceSettings.updatePrivacyShow(context, true, true)
        ServiceSettings.updatePrivacyAgree(context, true)
        AppLog.infoWithTag(TAG, "$sdkName privacy agreed")
    }

    fun getMapNaviActions(): List<ToMapAction> =
        listOf(MapNaviUtils.DMapNavAction, MapNaviUtils.BDMapNavAction, MapNaviUtils.TxMapNavAction)

    /**
     * Remote push is not part of this flavour, so incoming alerts are notified by the app itself.
     */
    fun isRemotePushEnabled(): Boolean = false

    /**
     * Whether this phone can locate itself, so the location settings are worth offering.
     */
    fun hasLocationFeature(): Boolean =
        application?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION) == true

    fun getLanguages(): List<ILanguage> = listOf(
        EnglishLanguage(), ChineseLanguage(), FrenchLanguage(), GermanyLanguage(), SpanishLanguage(), ItalianoLanguage()
    )

    /**
     * The locale of a stored language code; an empty code follows the system. Chinese is always
     * Locale.CHINA.
     */
    fun toLocale(lang: String?): Locale {
        val locale = if (lang.isNullOrEmpty()) Locale.getDefault() else Locale.forLanguageTag(lang)
        return if (locale.language == Locale.CHINESE.language) Locale.CHINA else locale
    }

    fun getHelpUrl(): String = getCurrentLanguage().helpUrl

    fun getTimeZoneId(): String = TimeZone.getDefault().id

    /**
     * A name may hold letters, spaces, hyphens, apostrophes and dots; an empty name passes.
     */
    fun isValidName(name: String, langCompat: Boolean): Boolean =
        name.all { isValidNameChar(it, langCompat) || it == ' ' || it == '-' || it == '\'' || it == '.' }

    /**
     * With langCompat any letter counts, without it only the Latin letters A to Z.
     */
    fun isValidNameChar(c: Char, langCompat: Boolean): Boolean =
        if (langCompat) Character.isLetter(c) else c in 'a'..'z' || c in 'A'..'Z'

    /**
     * This installation's id, made once and kept in the app's preferences.
     */
    val deviceId: String
        get() {
            cachedDeviceId?.let { return it }
            val prefs = getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val id = prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_DEVICE_ID, it).apply()
            }
            cachedDeviceId = id
            return id
        }

    fun fetchDeviceId(): String? = deviceId

    fun getCodeChars(): CharArray = deviceId.toCharArray()

    fun getRetryCount(): Int = RETRY_COUNT

    fun getPaidPetLimit(): Int = PAID_PET_LIMIT

    fun getDefaultSafetyZoneRadius(): Double = defaultSafetyZoneRadius

    /** A radius in metres, limited to range (metres). */
    fun clampSafetyZoneRangeM(radius: Double, range: Pair<Double, Double>): Double =
        min(max(radius, range.first), range.second)

    /** A distance in kilometres, limited to range (metres). */
    fun clampSafetyZoneRangeKm(distanceKm: Double, range: Pair<Double, Double>): Double =
        clampSafetyZoneRangeM(distanceKm * 1000, range) / 1000

    /** The remote folder of a user's files. */
    fun getTrackStoragePath(uid: String): String = "rallavex/users/${uid}-${DigestUtils.digest(uid)}/tr1"

    /** The remote folder of the signed-in user's files. */
    fun getUserTrackDir(): String = getTrackStoragePath(AppUser.currentUser()!!.uid)
}
