/*
 * Keeps no state of its own: every property and the five overridden methods forward to
 * recordLocalDataSource, so that source decides what is stored and where. Three helpers on top
 * cover the update check: its time goes in lastUpdateCheckTime and the offered version goes under
 * latestVersionCodeKey in longMap. The companion functions need no instance, because they read
 * SecurelyDataHolder.forRecord() directly with the key from
 * RecordLocalDataSource.getFirstUsageKey(). They therefore ignore whichever source was injected.
 */
package com.rallavex.pawfit.mvp.model.source.record

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.mvp.model.jsonbean.BindRecordStore
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.jsonbean.MapType
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindStore
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterStore
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.Version
import com.rallavex.pawfit.mvp.model.source.record.local.RecordLocalDataSource
import java.util.Calendar

class RecordDataRepository(
        private val recordLocalDataSource: RecordDataSource
) : RecordDataSource {

    companion object {
        /**
         * Only a stored value of exactly 1L counts as enabled; any other value, such as 0L or 2L,
         * returns false.
         */
        fun isFlagEnabled(): Boolean {
            // The value autoLogin is stored as: a missing key defaults to 1L (a first start), and it is
            // off once the splash or the login screen has set autoLogin false.
            return SecurelyDataHolder.forRecord().getLong(RecordLocalDataSource.getFirstUsageKey(), 1L) == 1L
        }

        /**
         * The opposite of isFlagEnabled: recording counts as disabled once the stored flag is off.
         */
        fun isRecordDisabled(): Boolean = !isFlagEnabled()

        /**
         * Holds the same value as DEFAULT_SCALE, but the two are separate constants, so changing
         * one leaves the other as it is.
         */
        const val DEFAULT_ZOOM = 10.1

        const val DEFAULT_SCALE = 10.1

        /** longMap key of the newest version code an update check offered */
        const val latestVersionCodeKey = "LatestVersionCode"
    }

    /**
     * Each property below reads and writes straight through to recordLocalDataSource with no
     * caching, so two reads can differ if the source changes in between.
     */
    override var liveShareExited: Boolean
        get() = recordLocalDataSource.liveShareExited
        set(value) {
            recordLocalDataSource.liveShareExited = value
        }

    override var bluetoothOpen: BlueToothOpen
        get() = recordLocalDataSource.bluetoothOpen
        set(value) {
            recordLocalDataSource.bluetoothOpen = value
        }

    override var lastPermissionQueryTime: Long
        get() = recordLocalDataSource.lastPermissionQueryTime
        set(value) {
            recordLocalDataSource.lastPermissionQueryTime = value
        }

    override var firstOpen: Boolean
        get() = recordLocalDataSource.firstOpen
        set(value) {
            recordLocalDataSource.firstOpen = value
        }

    override var bindRecordStore: BindRecordStore?
        get() = recordLocalDataSource.bindRecordStore
        set(value) {
            recordLocalDataSource.bindRecordStore = value
        }

    override var lastUpdateCancelTime: Long
        get() = recordLocalDataSource.lastUpdateCancelTime
        set(value) {
            recordLocalDataSource.lastUpdateCancelTime = value
        }

    override var mapZoom: Double
        get() = recordLocalDataSource.mapZoom
        set(value) {
            recordLocalDataSource.mapZoom = value
        }

    override var mapType: MapType
        get() = recordLocalDataSource.mapType
        set(value) {
            recordLocalDataSource.mapType = value
        }

    override var autoLogin: Boolean
        get() = recordLocalDataSource.autoLogin
        set(value) {
            recordLocalDataSource.autoLogin = value
        }

    override var storedVersionCode: String?
        get() = recordLocalDataSource.storedVersionCode
        set(value) {
            recordLocalDataSource.storedVersionCode = value
        }

    override var language: String?
        get() = recordLocalDataSource.language
        set(value) {
            recordLocalDataSource.language = value
        }

    override var lastDeviceUpdateCheckTime: Long
        get() = recordLocalDataSource.lastDeviceUpdateCheckTime
        set(value) {
            recordLocalDataSource.lastDeviceUpdateCheckTime = value
        }

    override var lastUpdateCheckTime: Long
        get() = recordLocalDataSource.lastUpdateCheckTime
        set(value) {
            recordLocalDataSource.lastUpdateCheckTime = value
        }

    override var mapScale: Double
        get() = recordLocalDataSource.mapScale
        set(value) {
            recordLocalDataSource.mapScale = value
        }

    override var lastLocation: ILatLng?
        get() = recordLocalDataSource.lastLocation
        set(value) {
            recordLocalDataSource.lastLocation = value
        }

    override var lastLocationPermissionRequestTime: Long
        get() = recordLocalDataSource.lastLocationPermissionRequestTime
        set(value) {
            recordLocalDataSource.lastLocationPermissionRequestTime = value
        }

    /**
     * Non-null, unlike language and storedVersionCode, so the source must return a String even
     * when nothing was saved.
     */
    override var lastMqttHost: String
        get() = recordLocalDataSource.lastMqttHost
        set(value) {
            recordLocalDataSource.lastMqttHost = value
        }

    /**
     * Getter only: the map reference can't be replaced here, but entries can still be edited on
     * the returned map, and whether such edits persist is up to the source.
     */
    override val fileCache: HashMap<String, String>
        get() = recordLocalDataSource.fileCache

    /**
     * Assigning replaces the whole map in one write; to change single keys, use applyLongMap, as
     * saveLatestVersionCode does.
     */
    override var longMap: HashMap<String, Long>
        get() = recordLocalDataSource.longMap
        set(value) {
            recordLocalDataSource.longMap = value
        }

    override var version: Version?
        get() = recordLocalDataSource.version
        set(value) {
            recordLocalDataSource.version = value
        }

    override var defaultBluetoothOpen: BlueToothOpen
        get() = recordLocalDataSource.defaultBluetoothOpen
        set(value) {
            recordLocalDataSource.defaultBluetoothOpen = value
        }

    override var hasOpenedMain: Boolean
        get() = recordLocalDataSource.hasOpenedMain
        set(value) {
            recordLocalDataSource.hasOpenedMain = value
        }

    override var themeMode: Int
        get() = recordLocalDataSource.themeMode
        set(value) {
            recordLocalDataSource.themeMode = value
        }

    override var loginUserId: Long
        get() = recordLocalDataSource.loginUserId
        set(value) {
            recordLocalDataSource.loginUserId = value
        }

    override var petProfileBind: PetProfileBindStore?
        get() = recordLocalDataSource.petProfileBind
        set(value) {
            recordLocalDataSource.petProfileBind = value
        }

    override var petRegister: PetRegisterStore?
        get() = recordLocalDataSource.petRegister
        set(value) {
            recordLocalDataSource.petRegister = value
        }

    override var lastLogUploadTime: Long
        get() = recordLocalDataSource.lastLogUploadTime
        set(value) {
            recordLocalDataSource.lastLogUploadTime = value
        }


    /**
     * A per-user check paired with clearFirstLogin below; both take the full User and leave to the
     * source how it is keyed.
     */
    override fun isFirstLogin(user: User): Boolean {
        return recordLocalDataSource.isFirstLogin(user)
    }

    /**
     * The source chooses the reset value, since nothing here writes lastDeviceUpdateCheckTime
     * directly.
     */
    override fun resetDeviceUpdateCheckTime() {
        recordLocalDataSource.resetDeviceUpdateCheckTime()
    }

    override fun clearFirstLogin(user: User) {
        recordLocalDataSource.clearFirstLogin(user)
    }

    override fun saveRecordFile(url: String, originFile: String) {
        recordLocalDataSource.saveRecordFile(url, originFile)
    }

    /**
     * The block runs with a HashMap<String, Long> as its receiver; recordLocalDataSource decides
     * which map it gets and when the changes are saved.
     */
    override fun applyLongMap(call: HashMap<String, Long>.() -> Unit) {
        recordLocalDataSource.applyLongMap(call)
    }

    /** The last update check, kept as lastUpdateCheckTime. */
    fun getLastCheckTime(): Calendar = calendarFromMillis(lastUpdateCheckTime)

    /**
     * Writes through the lastUpdateCheckTime setter, so getLastCheckTime builds its Calendar from
     * this same value; for example, saving 1000L makes the next getLastCheckTime call use 1000L.
     */
    fun saveLastCheckTime(time: Long) {
        lastUpdateCheckTime = time
    }

    /**
     * Widens the Int to a Long to fit longMap; for example, 42 is stored as 42L under
     * latestVersionCodeKey and replaces any earlier value for that key.
     */
    fun saveLatestVersionCode(versionCode: Int) {
        applyLongMap { this[latestVersionCodeKey] = versionCode.toLong() }
    }
}
