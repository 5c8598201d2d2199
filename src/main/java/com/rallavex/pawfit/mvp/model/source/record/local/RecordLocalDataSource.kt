/*
 * Persists app settings and small records for the model layer. Each property keeps an in-memory
 * value and, through a setter, writes it to one of two SecurelyDataHolder stores under a key from
 * the companion object. Most values go to the record store; only the URL-to-file map goes to the
 * file store. Public RecordDataSource properties mostly forward to private backing properties, and
 * those backing properties do the writing. The init block calls refresh, which reads every key and
 * assigns it through those same setters, so loading also writes each value back. Maps and nested
 * objects are stored as JSON strings.
 */
package com.rallavex.pawfit.mvp.model.source.record.local

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.mvp.model.jsonbean.BindRecordStore
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.jsonbean.MapType
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindStore
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterStore
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.Version
import com.rallavex.pawfit.mvp.model.source.record.RecordDataSource

/**
 * Building an instance runs refresh from init, so every stored value is read during construction,
 * before any getter is used.
 */
class RecordLocalDataSource : RecordDataSource {

    /**
     * These strings name entries in the stores. Renaming one leaves values saved under the old
     * name unread, and refresh then falls back to that entry's default.
     */
    companion object {
        const val lastCheckUpdateTimeKey = "lastCheckUpdateTime"
        const val currentUserIdKey = "currentUserId"
        const val lastCheckDeviceUpdateTimeKey = "lastCheckDeviceUpdateTime"
        const val lastQueryPermissionTimeKey = "lastQueryPermissionTime"
        const val lastLatKey = "lastLat"
        const val lastLngKey = "lastLng"
        const val mqttHostKey = "MqttHost"
        private const val firstUsageKey = "firstUsage"
        const val exitLiveShareKey = "ExitLiveShare"
        const val appLangKey = "AppLang"
        const val showBluetoothOpenKey = "ShowBluetoothOpen"
        const val showBluetoothPermissionKey = "ShowBluetoothPermission"
        const val filterGpsAccuracyKey = "FilterGpsAccuracy"
        const val filterPhoneGpsAccuracyKey = "FilterPhoneGpsAccuracy"
        const val fileCacheKey = "FileCache"
        const val prepaidDevicesKey = "PrepaidDevices"
        const val isNotNullKey = "isNotNull"
        const val petRegisterStoreKey = "PetRegisterStore"
        const val petProfileBindStoreKey = "PetProfileBindStore"
        const val petBindStoreKey = "PetBindStore"
        const val lastUploadLogTimeKey = "LastUploadLogTime"
        const val appVersionKey = "AppVersion"
        const val lastRequestLocationPermissionTimeKey = "LastRequestLocationPermissionTime"
        const val lastCancelUpdateTimeKey = "LastCancelUpdateTime"
        const val firstLoginKey = "firstLogin"
        const val currentUIModeKey = "CurrentUIMode"
        const val versionCodeKey = "VersionCode"
        const val lastMapTypeKey = "lastMapType"
        const val lastCheckUpdateVersionKey = "lastCheckUpdateVersion"
        /**
         * Used both as field initializers and as refresh fallbacks when the key is absent, so a
         * fresh store and a loaded empty store start from the same accuracy values.
         */
        const val filterGpsAccuracyDefault = 100.1
        const val filterPhoneGpsAccuracyDefault = 200.1
        const val hasOpenedMainKey = "HasOpenedMain"

        /**
         * Gives outside code the key string while the constant itself stays private.
         */
        fun getFirstUsageKey() = firstUsageKey
    }

    /**
     * Every entry except the file cache is read from and written to this store.
     */
    private val recordData = SecurelyDataHolder.forRecord()


    /**
     * Holds only the JSON of fileCache.
     */
    private val cacheData = SecurelyDataHolder.forFile()

    /**
     * Like the other private backing fields with a setter, each assignment is saved to recordData
     * at once. The public lastLogUploadTime property only forwards to it.
     */
    private var lastUploadLogTime = 0L
        set(value) {
            field = value
            recordData.putLong(lastUploadLogTimeKey, value)
        }

    /**
     * -1 is the value when no user is stored, and refresh uses the same -1 fallback.
     */
    private var currentUserId = -1L
        set(value) {
            field = value
            recordData.putLong(currentUserIdKey, value)
        }

    /**
     * Keyed by the user's id string. It is replaced wholesale in refresh, so it is never null
     * after construction.
     */
    private var firstLoginMap = HashMap<String,Boolean>()

    override fun isFirstLogin(user: User): Boolean {
        // A user with no entry counts as a first login, until clearFirstLogin records false for
        // that user.
        return firstLoginMap[user.userID.userId]?:true
    }

    override fun clearFirstLogin(user: User) {
        firstLoginMap[user.userID.userId] = false
        // The whole map is written under one key, so every user's flag is rewritten on each call.
        recordData.putObject(firstLoginKey,firstLoginMap)
    }

    override var loginUserId: Long
        get() = currentUserId
        set(value) {
            currentUserId = value
        }

    /**
     * Stored as a long, 1 or 0, rather than as a boolean; autoLogin reads and writes it.
     */
    private var firstUsage = true
        set(value) {
            field = value
            recordData.putLong(firstUsageKey, if(value)1L else 0L)
        }

    /**
     * Stored as 1 or 0 under isNotNullKey and exposed as firstOpen.
     */
    private var notNull = false
        set(value) {
            field = value
            recordData.putLong(isNotNullKey, if(value)1 else 0)
        }

    override var firstOpen: Boolean
        get() = notNull
        set(value) {
            notNull = value
        }

    private var lastCheckUpdateTime = 0L
        set(value) {
            field = value
            recordData.putLong(lastCheckUpdateTimeKey, value)
        }

    override var lastUpdateCheckTime: Long
        get() = lastCheckUpdateTime
        set(value) {
            lastCheckUpdateTime = value
        }

    private var lastCheckDeviceUpdateTime = 0L
        set(value) {
            field = value
            recordData.putLong(lastCheckDeviceUpdateTimeKey, value)
        }

    override var lastDeviceUpdateCheckTime: Long
        get() = lastCheckDeviceUpdateTime
        set(value) {
            lastCheckDeviceUpdateTime = value
        }

    // Stores 1 as the last device update check time
    override fun resetDeviceUpdateCheckTime() {
        lastDeviceUpdateCheckTime = 1L
    }

    private var exitLiveShare = false
        set(value) {
            field = value
            recordData.putBoolean(exitLiveShareKey, value)
        }

    /**
     * autoLogin starts true, and refresh also yields true when the key is missing.
     */
    override var autoLogin: Boolean
        get() = firstUsage
        set(value) {
            firstUsage = value
        }

    override var liveShareExited: Boolean
        get() = exitLiveShare
        set(value) {
            exitLiveShare = value
        }

    private var appLang: String? = null
        set(value) {
            field = value
            recordData.putString(appLangKey, value)
        }

    /**
     * Saved as the enum's int value, and refresh turns that int back into an enum with
     * BlueToothOpen.valueOf.
     */
    private var showBluetoothOpen = BlueToothOpen.NONE
        set(value) {
            field = value
            recordData.putInt(showBluetoothOpenKey, value.value)
        }
    
    override var defaultBluetoothOpen: BlueToothOpen
        get() = showBluetoothOpen
        set(value) {
            showBluetoothOpen = value
        }

    private var filterGpsAccuracy : Double = filterGpsAccuracyDefault
        set(value) {
            field = value
            recordData.putDouble(filterGpsAccuracyKey, value)
        }

    /**
     * mapScale has no field of its own: it reads and writes filterPhoneGpsAccuracy, so it is saved
     * under filterPhoneGpsAccuracyKey with a default of 200.1.
     */
    override var mapScale : Double
        get() = filterPhoneGpsAccuracy
        set(value) {
            filterPhoneGpsAccuracy = value
        }

    private var filterPhoneGpsAccuracy : Double = filterPhoneGpsAccuracyDefault
        set(value) {
            field = value
            recordData.putDouble(filterPhoneGpsAccuracyKey, value)
        }

    /**
     * mapZoom reads and writes filterGpsAccuracy, so it is saved under filterGpsAccuracyKey with a
     * default of 100.1.
     */
    override var mapZoom : Double
        get() = filterGpsAccuracy
        set(value) {
            filterGpsAccuracy = value
        }

    private var showBluetoothPermission = BlueToothOpen.NONE
        set(value) {
            field = value
            recordData.putInt(showBluetoothPermissionKey, value.value)
        }

    override var bluetoothOpen: BlueToothOpen
        get() = showBluetoothPermission
        set(value) {
            showBluetoothPermission = value
        }


    /**
     * Its insertion order drives eviction in saveRecordFile. Changes made to it directly, not
     * through saveRecordFile, are not saved.
     */
    override val fileCache = LinkedHashMap<String, String>()

    /**
     * Only applyLongMap saves this map. Editing it or reassigning it in any other way changes
     * memory only.
     */
    override var longMap = HashMap<String, Long>()

    override fun applyLongMap(call : (HashMap<String, Long>) -> Unit){
        call.invoke(longMap)
        // The map is serialized after the callback returns, so all edits made in one call are
        // saved together. If the callback throws, nothing is written.
        recordData.putString(prepaidDevicesKey,GsonsHolder.getConvertor().toJson(longMap))
    }

    private var lastQueryPermissionTime = 0L
        set(value) {
            field = value
            recordData.putLong(lastQueryPermissionTimeKey, value)
        }

    override var version: Version? = null
        set(value) {
            field = value
            // Serializes the property after the field is set, and a null value is also handed to
            // the convertor.
            recordData.putString(appVersionKey, GsonsHolder.getConvertor().toJson(version))
        }

    override var lastPermissionQueryTime: Long
        get() = lastQueryPermissionTime
        set(value) {
            lastQueryPermissionTime = value
        }

    /**
     * It has no setter of its own; the lastMqttHost setter does the write.
     */
    private var mqttHost = ""

    override var lastMqttHost: String
        get() = mqttHost
        set(value) {
            mqttHost = value
            recordData.putString(mqttHostKey, value)
        }

    //用户定位的地址
    private var lastLatLng: ILatLng? = null

    override var lastLocation: ILatLng?
        get() = lastLatLng
        set(value) {
            lastLatLng = value
            // A null location is saved as 0.0 and 0.0. Refresh reads that pair back as null, so a
            // location at exactly 0,0 also comes back as null.
            recordData.putDouble(lastLatKey, value?.latitudeValue?:0.0)
            recordData.putDouble(lastLngKey, value?.longitudeValue?:0.0)
        }

    /**
     * Forwards to a private property declared further down in the class.
     */
    override var lastLocationPermissionRequestTime: Long
        get() = lastRequestLocationPermissionTime
        set(value) {
            lastRequestLocationPermissionTime = value
        }

    /**
     * Set once the main screen has been opened.
     */
    override var hasOpenedMain = false
        set(value) {
            field = value
            recordData.putBoolean(hasOpenedMainKey, value)
        }

    override var themeMode = 0
        set(value) {
            field = value
            recordData.putInt(currentUIModeKey, value)
        }

    override var storedVersionCode: String? = null
        set(value) {
            field = value
            recordData.putString(versionCodeKey, value)
        }

    override var language : String?
        get() = appLang
        set(value) {
            appLang = value
        }

    /**
     * fileCache keeps insertion order, so the oldest entries are evicted first. For example,
     * adding a 201st new URL gives subCount 1 and drops the first entry. Re-adding an existing URL
     * keeps its old position.
     */
    override fun saveRecordFile(url : String, originFile: String){
        fileCache[url] = originFile
        // Counts the entries above the 200 limit. Since one put adds at most one key, this is 0 or
        // 1 unless the map already held more than 200 entries.
        var subCount = fileCache.size - 200
        if(subCount>0){
            val iter = fileCache.iterator()
            while (subCount>0){
                iter.next()
                iter.remove()
                subCount--
            }
        }
        // Written to cacheData, not recordData, and the whole map is re-serialized on every save.
        cacheData.putString(fileCacheKey, GsonsHolder.getConvertor().toJson(fileCache))
    }

    override var petProfileBind : PetProfileBindStore? = null
        set(value) {
            field = value
            AppLog.debug("petProfileBindStore = $field")
            recordData.putString(petProfileBindStoreKey,GsonsHolder.getConvertor().toJson(field))
        }

    private var petRegisterStore: PetRegisterStore? = null

    override var petRegister : PetRegisterStore?
        get() = petRegisterStore
        set(value) {
            petRegisterStore = value
            AppLog.debug("petRegisterStore = $petRegisterStore")
            recordData.putString(petRegisterStoreKey,GsonsHolder.getConvertor().toJson(petRegisterStore))
        }

    override var lastLogUploadTime :Long
        get() = lastUploadLogTime
        set(value) {
            lastUploadLogTime = value
        }

    override var lastUpdateCancelTime : Long
        get() = lastCancelUpdateTime
        set(value) {
            lastCancelUpdateTime = value
        }

    override var bindRecordStore: BindRecordStore? = null
        set(value){
            field = value
            AppLog.debug("BindRecordStore = $value")
            recordData.putString(petBindStoreKey,GsonsHolder.getConvertor().toJson(value))
        }

    private var lastCancelUpdateTime = 0L
        set(value) {
            field = value
            recordData.putLong(lastCancelUpdateTimeKey, value)
        }

    override var mapType = MapType.NONE
        set(value) {
            field = value
            recordData.putInt(lastMapTypeKey, value.value)
        }

    private var lastRequestLocationPermissionTime = 0L
        set(value) {
            field = value
            recordData.putLong(lastRequestLocationPermissionTimeKey, value)
        }

    /**
     * Called only from init. Each assignment goes through a setter, so every loaded value, or its
     * fallback, is written straight back to its store.
     */
    private fun refresh(){

        appLang = recordData.getString(appLangKey)

        // A missing entry yields the empty HashMap default, which the !! then depends on.
        firstLoginMap = recordData.getObjectByTypeOrDefault(firstLoginKey,object : TypeToken<HashMap<String,Boolean>>() {}.type, HashMap())!!

        lastLocationPermissionRequestTime = recordData.getLong(lastRequestLocationPermissionTimeKey,0)

        liveShareExited = recordData.getBoolean(exitLiveShareKey,false)

        loginUserId = recordData.getLong(currentUserIdKey,-1)

        lastLogUploadTime = recordData.getLong(lastUploadLogTimeKey,0)

        // A missing key reads as 1, so a new install has autoLogin true. Any stored value other
        // than 1 gives false.
        autoLogin = recordData.getLong(firstUsageKey,1) == 1L

        // Any nonzero stored value counts as true. A missing key reads as 0, giving false.
        firstOpen = recordData.getLong(isNotNullKey,0) != 0L

        lastUpdateCheckTime = recordData.getLong(lastCheckUpdateTimeKey,0)

        lastUpdateCancelTime = recordData.getLong(lastCancelUpdateTimeKey,0)

        lastDeviceUpdateCheckTime = recordData.getLong(lastCheckDeviceUpdateTimeKey,0)

        lastPermissionQueryTime = recordData.getLong(lastQueryPermissionTimeKey,0)

        lastMqttHost = recordData.getStringOrDefault(mqttHostKey,"")

        // When the key is absent this becomes an empty string, not null, and that empty string is
        // written back.
        storedVersionCode = recordData.getStringOrDefault(versionCodeKey,"")

        // -1 is passed when the key is absent, and MapType.valueOf decides which constant that
        // gives.
        mapType = MapType.valueOf(recordData.getInt(lastMapTypeKey,-1))

        val lastLat = recordData.getDouble(lastLatKey,0.0)
        val lastLng = recordData.getDouble(lastLngKey,0.0)

        // Both parts must be near zero to give null. For example, lat 0.0 with lng 12.5 still
        // builds an ILatLng.
        lastLocation = if(lastLat.isNearlyEqual(0.0)&&lastLng.isNearlyEqual(0.0)){
            null
        }else{
            ILatLng(lastLat,lastLng)
        }

        defaultBluetoothOpen = BlueToothOpen.valueOf(recordData.getInt(showBluetoothOpenKey,-1))

        bluetoothOpen = BlueToothOpen.valueOf(recordData.getInt(showBluetoothPermissionKey,-1))

        // Cleared first so that old entries never mix with loaded ones. If the load inside
        // runSafely fails, the cache stays empty.
        fileCache.clear()
        runSafely{
            val fileCacheString = cacheData.getString(fileCacheKey)
            val map = GsonsHolder.getConvertor().fromJson(fileCacheString,object : TypeToken<Map<String,String>>(){}.type) as Map<String, String>?
            if (!map.isNullOrEmpty()) {
                fileCache.putAll(map)
            }
        }

        longMap.clear()
        // Any Throwable is dropped here, and longMap stays empty because it was cleared just
        // above.
        try {
            val fileCacheString = recordData.getString(prepaidDevicesKey)
            val map = GsonsHolder.getConvertor().fromJson(fileCacheString,object : TypeToken<Map<String,Long>>(){}.type) as Map<String, Long>?
            if (!map.isNullOrEmpty()) {
                longMap.putAll(map)
            }
        } catch (e: Throwable) {
        }

        runSafely{
            val petRegisterString = recordData.getStringOrDefault(petRegisterStoreKey,"")
            // Blank or absent text gives null, and the setter then saves the JSON of that null
            // under the same key.
            if(petRegisterString.isNullOrBlank()){
                petRegister = null
            }else{
                petRegister = GsonsHolder.getConvertor().fromJson(petRegisterString,object : TypeToken<PetRegisterStore>(){}.type) as PetRegisterStore?
            }
        }

        runSafely{
            val petProfileBindStoreString = recordData.getStringOrDefault(petProfileBindStoreKey,"")
            if(petProfileBindStoreString.isNullOrBlank()){
                petProfileBind = null
            }else{
                petProfileBind = GsonsHolder.getConvertor().fromJson(petProfileBindStoreString,object : TypeToken<PetProfileBindStore>(){}.type) as PetProfileBindStore?
            }
        }

        runSafely{
            val petBindStoreString = recordData.getStringOrDefault(petBindStoreKey,"")
            if(petBindStoreString.isNullOrBlank()){
                bindRecordStore = null
            }else{
                bindRecordStore = GsonsHolder.getConvertor().fromJson(petBindStoreString,object : TypeToken<BindRecordStore>(){}.type) as BindRecordStore?
            }
        }

        runSafely{
            val appVersionString = recordData.getStringOrDefault(appVersionKey,"")
            // Unlike the pet stores, this check uses isNullOrEmpty, so a whitespace-only string
            // still goes to the convertor.
            if(appVersionString.isNullOrEmpty()){
                version = null
            }else{
                version = GsonsHolder.getConvertor().fromJson(appVersionString,object : TypeToken<Version>(){}.type) as Version?
            }
        }

        runSafely{
            // Both reads share one runSafely block, so a failure on the first one also skips the
            // second.
            filterGpsAccuracy = recordData.getDouble(filterGpsAccuracyKey,filterGpsAccuracyDefault)
            filterPhoneGpsAccuracy = recordData.getDouble(filterPhoneGpsAccuracyKey,filterPhoneGpsAccuracyDefault)
        }

        hasOpenedMain = recordData.getBoolean(hasOpenedMainKey, false)

        themeMode = recordData.getInt(currentUIModeKey,0)
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they appear. This block comes
     * after every property, so no initializer runs after refresh and resets a loaded field to its
     * default.
     */
    init {
        refresh()
    }
}
