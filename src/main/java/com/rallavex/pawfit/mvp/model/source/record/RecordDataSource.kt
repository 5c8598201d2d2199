/*
 * Declares the persisted app settings as properties, from login and first-run flags through map
 * view, update-check times and Bluetooth choices to pet registration stores. It adds a few methods
 * for per-user first-login marks, record files and in-place edits of longMap. RecordDataRepository
 * implements it by forwarding each member to another RecordDataSource.
 */
package com.rallavex.pawfit.mvp.model.source.record

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.BindRecordStore
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.jsonbean.MapType
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindStore
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterStore
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.jsonbean.Version

interface RecordDataSource {
    var liveShareExited: Boolean
    var bluetoothOpen: BlueToothOpen
    var lastPermissionQueryTime: Long
    var firstOpen: Boolean
    var bindRecordStore: BindRecordStore?
    var lastUpdateCancelTime: Long
    var mapZoom: Double
    var mapType: MapType
    var autoLogin: Boolean
    var storedVersionCode: String?
    var language: String?
    var lastDeviceUpdateCheckTime: Long
    /**
     * RecordDataRepository.getLastCheckTime passes this value to calendarFromMillis.
     */
    var lastUpdateCheckTime: Long
    var mapScale: Double
    var lastLocation: ILatLng?
    var lastLocationPermissionRequestTime: Long
    var lastMqttHost: String
    val fileCache: HashMap<String, String>
    /**
     * A var, so the whole map can be swapped; applyLongMap below edits it in place instead.
     */
    var longMap: HashMap<String, Long>
    var version: Version?
    var defaultBluetoothOpen: BlueToothOpen
    var hasOpenedMain: Boolean
    var themeMode: Int
    var loginUserId: Long
    var petProfileBind: PetProfileBindStore?
    var petRegister: PetRegisterStore?
    var lastLogUploadTime: Long

    fun resetDeviceUpdateCheckTime()
    fun clearFirstLogin(user: User)
    fun isFirstLogin(user: User): Boolean
    fun saveRecordFile(url: String, originFile: String)
    fun applyLongMap(call: HashMap<String, Long>.() -> Unit)
}
