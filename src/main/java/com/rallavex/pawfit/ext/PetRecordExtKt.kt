/*
 * Extension helpers over BasePetRecord and PetRecord that turn a pet and its trackerExtras into
 * display text, capability flags, live-feature state and positions. The GPS, speaker and light
 * checks compare stored timers against FunctionTimeChecker's ten-minute window. They also write
 * back isLastGps, isLastSpeak or isLastLight, so an on-to-off change is acted on once and logged
 * with recordPoint. Location helpers read latitude and longitude from trackerExtras, and
 * setNewBluetoothLocation writes a phone-derived position back through updateLocation. Many
 * accessors return false, null or empty when trackerExtras is null. extractLastSetting copies
 * settings into a LastPetSettingRecord while resetting them on the source pet.
 */
@file:JvmName("PetRecordExtKt")

package com.rallavex.pawfit.ext

import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.distance
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.FunctionTimeChecker
import com.rallavex.pawfit.mvp.holder.BlueToothLocationHolder
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.LiveCheckFinishMsg
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.point.recordPoint
import org.greenrobot.eventbus.EventBus

fun BasePetRecord.isGpsAndOpenByMe(): Boolean {
    // isGps() runs first and may update isLastGps and log a point as a side effect. The period is
    // multiplied by 1000 before being compared with the difference between the two GPS timers; for
    // example, a period of 60 allows a gap of up to 60000.
    return isGps() && this.gpsLiveCheckTimer - this.gpsRequestTime <= Const.getPetPeriod(this)*1000
}


fun BasePetRecord.updateLocation(latlng: ILatLng, accuracy: Double) {
    if (hasTracker()) {
        val locationData = notNullTrackerExtras
        // Nothing is written for a pet without a tracker. The stored time is in whole seconds, not
        // milliseconds.
        locationData.setLocation(latlng, accuracy.toFloat(), System.currentTimeMillis() / 1000)
    }
}

val PetRecord.ownerNameProxy: String?
    get() = AppUser.currentRecord()?.userSettingRecord?.customer

fun String.pawfitDeviceName(): String {
    return "Pawfit-$this"
}

fun PetRecord.safeZoneString(): String {
    return safeZones.joinToString(",")
}

fun BasePetRecord.formatSex(): String {
    return getString2(if (isMale) R.string.Male else R.string.Female)
}

fun Long.toSecondText(): String {
    // Reads the value as seconds and shows minutes:seconds. For example, 125 gives "02:05" and
    // 6000 gives "100:00", because minutes are not capped. Zero or negative gives "00:00".
    if (this <= 0L) {
        return "00:00"
    }
    return String.format("%02d:%02d", this / 60, this % 60)
}

fun BasePetRecord.formatWeight(): String {
    return UnitHolder.getUnit().formatWeight(weight, true)
}

fun BasePetRecord.isBluetoothLocation():Boolean {
    return trackerExtras?.isBluetoothLocation?:false
}

/**
 * 判断该过的定位是否是使用Wifi差值的定位
 */
fun isAccurateWithin101(accuracy:Double?):Boolean {
    return accuracy != null && accuracy.isNearlyEqual(10.1)
}

fun isAccurateWithin102(accuracy:Double?):Boolean {
    return accuracy != null && accuracy.isNearlyEqual(10.2)
}

fun BasePetRecord.isWiFiAccuracy():Boolean {
    // With no extras the accuracy is null, so the result is false.
    return isAccurateWithin101(trackerExtras?.accuracy?.toDouble())
}

/**
 * @return true：当前没有位置、位置过期了或者刚刚绑定成功
 */
fun BasePetRecord.isOutOfLocation(): Boolean {
    // A pet with no trackerExtras counts as out of location.
    return trackerExtras?.let {
        currentLatLng() == null  // 没有过的位置
        || it.isOutOfAutoLocation() // 位置过期了
        || isFirstBinding() // 刚刚绑定成功
    } ?:true
}

fun BasePetRecord.isBluetoothFirst2():Boolean {
    return notNullTrackerExtras.isBluetoothFirst
}

fun BasePetRecord.setBluetoothLocation(value:Boolean) {
    trackerExtras?.apply {
         this.isBluetoothLocation = value
    }
}

fun BasePetRecord.needBluetoothLocate():Boolean {
    return trackerExtras?.isNeedBluetoothLocate?: false
}

/**
 * TR3-or-above pets are always kept, whether or not they are online. isOutOfLocation and isGps may
 * update state and log points for each pet tested.
 */
fun List<BasePetRecord>.petsNeedBluetoothLocate():List<BasePetRecord>  = filter {
    (it.trackerExtras?.isOnline == true && it.isSupportBluetooth() && it.isOutOfLocation()) || (it.isGps() && it.isSupportBluetooth()) || it.isTR3OrAbove()
}

/**
 * Drops null and blank identities, so whitespace-only strings are removed too, unlike
 * nonEmptyIdentities, which only drops empty ones.
 */
fun List<BasePetRecord>.identities(): List<String> = mapNotNull { it.identity }.filter { !it.isBlank() }

/**
 * A pet without extras has a scan time of 0, so it always counts as expired.
 */
fun BasePetRecord.isBluetoothScanTimeExpired():Boolean = System.currentTimeMillis()-lastBluetoothScanTime() > 30000 // 上一次蓝牙扫描命令，在30s以前

fun BasePetRecord.speakTime(): Long {
    // Uses the BLE speaker timer while BLE speaking is active; otherwise it uses the tracker's
    // speaker timer.
    return if (isBleSpeakEnable())  FunctionTimeChecker.remainingTime(notNullTrackerExtras.bleSpeakerLiveCheckTimer) else
    FunctionTimeChecker.remainingTime(speakerLiveCheckTimer)
}

/**
 * GPS是否处于开启状态，关闭时记录打点
 */
fun BasePetRecord.isGps():Boolean {
    // Compares the current window result with isLastGps. A change from on to off with a cleared
    // timer (0) only resets the receiver count. A change caused by the timer running out also
    // bumps the walk guide's liveCheckCount, posts LiveCheckFinishMsg and records "ts_gps".
    // Because isLastGps is updated on every call, a second call sees no change and does nothing
    // more.
    return FunctionTimeChecker.isWithinTenMinutes(gpsLiveCheckTimer).let {
        if (isLastGps && !it) {
            if (gpsLiveCheckTimer == 0L) {
                gpsOpenReceiverCount = 0
            } else {
                gpsOpenReceiverCount = 0
                ++App.instance.walkGuideRepository.liveCheckCount
                EventBus.getDefault().post(LiveCheckFinishMsg(pid))
                recordPoint("ts_gps", 10*60000L)
            }
        } else if (!isLastGps && it) {
            gpsOpenReceiverCount = 0
        }
        isLastGps = it
        it
    }
}

fun BasePetRecord.gpsTime(): Long {
    return FunctionTimeChecker.remainingTime(gpsLiveCheckTimer)
}

fun BasePetRecord.isSpeak():Boolean {
    val extras = trackerExtras
    return (if (isTR3OrAbove() && extras != null) {
            // These early returns leave the whole function, skipping the let block. isLastSpeak is
            // not updated and no "ts_speak" point is logged on these paths. A close timer later
            // than the speaker timer means the speaker was turned off over BLE after it was last
            // started.
            if (extras.bleSpeakerCloseCheckTimer != 0L  && speakerLiveCheckTimer < extras.bleSpeakerCloseCheckTimer) return false
            if (isBleSpeakEnable()) return true
            FunctionTimeChecker.isWithinTenMinutes(speakerLiveCheckTimer)
        }
        else FunctionTimeChecker.isWithinTenMinutes(speakerLiveCheckTimer)
    ).let {
        // A cleared timer (0) means the speaker was switched off on purpose, so only a timeout is
        // logged.
        if (isLastSpeak && !it && speakerLiveCheckTimer != 0L) {
            recordPoint("ts_speak", 10*60000L)
        }
        isLastSpeak = it
        it
    }
}

fun BasePetRecord.isLight():Boolean {
    val extras = trackerExtras
    return (if (isTR3OrAbove() && extras != null) {
            // Only the close-timer check returns early. The BLE-on case goes through the let
            // block, so unlike isSpeak, isLastLight is still updated here.
            if (extras.bleLightCloseCheckTimer != 0L  && lightLiveCheckTimer < extras.bleLightCloseCheckTimer) return false
            isBleLightEnable() || FunctionTimeChecker.isWithinTenMinutes(lightLiveCheckTimer)
        }
        else FunctionTimeChecker.isWithinTenMinutes(lightLiveCheckTimer)
    ).let {
        if (isLastLight && !it && lightLiveCheckTimer != 0L) {
            recordPoint("ts_light", 10*60000L)
        }
        isLastLight = it
        it
    }
}

fun BasePetRecord.isBleLightEnable() :Boolean {
    val trackerExtras = trackerExtras ?: return false
    return FunctionTimeChecker.isWithinTenMinutes(trackerExtras.bleLightLiveCheckTimer)
}

fun BasePetRecord.isBleSpeakEnable() :Boolean {
    val trackerExtras = trackerExtras ?: return false
    return FunctionTimeChecker.isWithinTenMinutes(trackerExtras.bleSpeakerLiveCheckTimer)
}

fun BasePetRecord.setBleLight(value: Boolean) {
    val trackerExtras = trackerExtras ?: return
    if (value) {
        // Starting the timer now opens the ten-minute window checked by isBleLightEnable. Passing
        // false sets it to 0, which ends the window.
        trackerExtras.bleLightLiveCheckTimer = System.currentTimeMillis()
    } else trackerExtras.bleLightLiveCheckTimer = 0L
}

fun BasePetRecord.setBleSpeak(value: Boolean) {
    val trackerExtras = trackerExtras ?: return
    if (value) {
        trackerExtras.bleSpeakerLiveCheckTimer = System.currentTimeMillis()
    } else trackerExtras.bleSpeakerLiveCheckTimer = 0L
}

fun BasePetRecord.isSpeakWorking():Boolean {
    // isSpeak() runs first and may log a point even when one of the request or waiting flags would
    // already make this true.
    return isSpeak() || isSpeakerRequesting ||  isSpeakerWaiting || isBleSpeakerWaiting
}

fun BasePetRecord.isWorking():Boolean {
    // The checks short-circuit, so isGps, isSpeak and isLight, which change state, run only while
    // every earlier flag is false.
    return isGpsWaiting || isLightWaiting
            || isLocationWaiting
            || isSpeakerWaiting|| isGps() || isSpeak() || isLight()
            || isAudioUploading()
            || isWalking()|| isBleLightWaiting || isBleSpeakerWaiting
}

fun BasePetRecord.lightTime():Long {
    return if (isBleLightEnable()) {
        FunctionTimeChecker.remainingTime(notNullTrackerExtras.bleLightLiveCheckTimer)
    } else
        FunctionTimeChecker.remainingTime(lightLiveCheckTimer)
}

fun BasePetRecord.voiceTime(): Long {
    return FunctionTimeChecker.remainingTime(voiceLiveCheckTimer)
}

fun BasePetRecord.isVoice(): Boolean {
    // Uses the duration of the last played audio, or 4000 ms when that audio is not found. A zero
    // duration also falls back to 4000 ms. For example, with a duration of 2500 and the timer 2000
    // ms old, the result is true.
    val duration = newAudios.firstOrNull { it.id == lastPlayingAudioId }?.duration ?: 4*1000L
    return System.currentTimeMillis() - voiceLiveCheckTimer <= if (duration != 0L)  duration else 4*1000L
}

fun BasePetRecord.isVoiceWorking(): Boolean {
    return isVoice() || isVoiceRequesting || isVoiceWaiting
}

val BasePetRecord.currentType: String
    get() = if (goalType == 0) "goal" else "goalHour"

val BasePetRecord.currentGoal: Int
    get() = if (goalType == 0) goal else goalHour


fun BasePetRecord.formatBreed(map: Map<String, String>): String {
    return formatBreedName(this.breed, this.isMixed, map)
}

fun formatBreedName(breed:String, isMixed:Boolean,  map: Map<String, String>):String {
    // Removes "Mixed" in any letter case, turns full-width brackets into ASCII ones, drops the
    // space before "(" and trims. For example, "Beagle Mixed" becomes "Beagle", which is then used
    // as the map key.
    var text =  breed.replace("Mixed","",true).replace("（","(").replace("）", ")").replace(" (","(").trim()
    // Any text containing one of these fragments is replaced by the whole fixed name.
    if (text.contains("German Longhaired Pointe", true)) text = "German Longhaired Pointer"
    else if (text.contains("belgian tervueren", true)) text = "Belgian Tervuren"
    else if (text.contains("Americam Longhair", true)) text = "American Longhair"

    // Falls back to the normalized text when the map has no entry. A blank result, or the key
    // "Others", shows the localized Others string, and a mixed breed gets the localized mixed
    // suffix in parentheses.
    var name =  (map[text] ?: text)
    if (name.isBlank()) {
        name = getString2(R.string.Others)
    }
    else if (text == "Others") {
        name = getString2(R.string.Others)
    }
    return "$name${if(isMixed) " (${getString2(R.string.pet_is_mixed)})" else ""}"
}


fun BasePetRecord.formatAge(): String {
    return LanguageBuilder.currentLanguage().bindText("FORMAT_PET_BIRTHDAY", birthday)
        .toString()
}


fun BasePetRecord.isFirstBinding():Boolean {
    // Only a PetRecord with a tracker can answer true.
    return (this as? PetRecord)?.tracker?.isFirstBinding ?: false
}

fun BasePetRecord.setFirstBinding(value: Boolean) {
    val record = this as? PetRecord
    val tracker = record?.tracker ?: return
    tracker.isFirstBinding = value
}


fun BasePetRecord.lastBluetoothScanTime():Long {
    return  trackerExtras?.lastBluetoothScanTime?:0
}

fun BasePetRecord.setLastBluetoothScanTime(value:Long) {
    trackerExtras?.let {
        it.lastBluetoothScanTime = value
    }
}

/**
 * Equal sizes plus every element found in zones; two empty collections count as the same.
 */
fun BasePetRecord.hasSameSafeZones(zones:HashSet<Long>):Boolean =  safeZones.size == zones.size && if(safeZones.isEmpty()) true else safeZones.all { zones.contains(it) }

fun BasePetRecord.isUseMp3(): Boolean = trackerExtras?.isUseMp3 ?: false

fun BasePetRecord.isOnline(): Boolean = trackerExtras?.online ?: false

/**
 * A pet is shown on the map only with a valid position.
 */
fun BasePetRecord.isLocatable(): Boolean = currentLatLng()?.isValid() == true

/**
 * The identities of the pets that have one, in list order.
 */
fun List<BasePetRecord>.nonEmptyIdentities(): List<String> =
    mapNotNull { pet -> pet.identity?.takeIf { it.isNotEmpty() } }


fun BasePetRecord.isSupportBluetooth(): Boolean {
    return trackerExtras?.isBluetooth ?: false
}



fun BasePetRecord.isAudioUploading(): Boolean {
    // Needs a PetRecord with a tracker. If extras are null, the comparison with false fails, so
    // the result is false.
    if (this !is PetRecord) return false
    tracker ?: return false
    return trackerExtras?.isAudioUpdateFinish() == false
}


fun BasePetRecord.isWifiEmpty(): Boolean = PetRecord.isWifiEmpty(homeWifiAddress)

fun LastPetSettingRecord.isWifiEmpty(): Boolean = PetRecord.isWifiEmpty(homeWifiAddress)

fun BasePetRecord.petWifiInfo():WifiInfo? {
    // Coordinates are filled only for a PetRecord whose home position is valid; otherwise the
    // WifiInfo keeps its defaults.
    return if (this.isWifiEmpty()) null else  {
            WifiInfo().also {
                it.mac = homeWifiAddress
                it.ssid = ssid
                if (this is PetRecord) {
                    val homeLatLng = ILatLng(homeLat, homeLng)
                    if (homeLatLng.isValid()) {
                        it.latitude = homeLatLng.latitude
                        it.longitude = homeLatLng.longitude
                    }
                }
            }
    }
}


/**
 * 判断是不是旧版本Wifi状态产生的数据，wifi 列表还没有获取到
 */
fun BasePetRecord.isUseOldVersion():Boolean {
    // True when there is no Wi-Fi list but a single home Wi-Fi address is still set.
    return this.homeWifis.isNullOrEmpty() && petWifiInfo() != null
}

fun BasePetRecord.currentLatLng(): ILatLng? {
    // Missing extras give (0.0, 0.0), so the result then depends on what ILatLng.isValid says
    // about that point.
    val latitude = trackerExtras?.latitude ?: 0.0
    val longitude = trackerExtras?.longitude ?: 0.0
    val latlng = ILatLng(latitude, longitude)
    return if (latlng.isValid()) latlng else null
}

fun BasePetRecord.formatLocation(): String {
    val latitude = trackerExtras?.latitude ?: 0.0
    val longitude = trackerExtras?.longitude ?: 0.0
    val latlng = ILatLng(latitude, longitude)
    return if (latlng.isValid()) latlng.formatLatLng() else ""
}

val BasePetRecord.canScanWifi: Boolean
    get() = if (!hasTracker()) false else trackerExtras?.useTrackerWifiList() ?: false

/**
 * The pet's tracker keeps its own Wi-Fi list (its settings show the tracker's Wi-Fi).
 */
fun hasTrackerWifi(pet: BasePetRecord): Boolean = pet.canScanWifi

fun BasePetRecord.canConnectWifi(): Boolean {
    return if (!hasTracker()) false else trackerExtras?.isWifi ?: false
}

fun BasePetRecord.setNewBluetoothLocation(latlng:ILatLng, accuracy:Double, originLatLng: ILatLng? = null) {
    var location: ILatLng
    val needWifi:Boolean
    if (originLatLng != null && originLatLng.isValid()) {
            // The distance is multiplied by 1000 and treated as metres. From 20 m up, the reported
            // point moves toward the origin by (17 + ln d)/d of the gap, which is 17 + ln d
            // metres. For d = 100 that is about 21.6 m. At d = 20 the ratio is about 1, matching
            // the snap to the origin used below 20 m.
            val distanceValue = originLatLng.distance(latlng)*1000 // m
            location = if (distanceValue >= 20) {
                val goalLogRatio = (17 + kotlin.math.ln(distanceValue))/distanceValue

                    ILatLng(
                        latlng.latitude + (originLatLng.latitude - latlng.latitude) * goalLogRatio,
                        latlng.longitude + (originLatLng.longitude - latlng.longitude) * goalLogRatio
                    )} else originLatLng
            AppLog.debug("setNewBluetoothLocation distance = ${distanceValue}m, latlng = ${latlng}, originLatLng = $originLatLng, fixLatlng = $location, fix distance = ${location.distance(latlng)*1000}")
            // With a valid origin, Wi-Fi access points are kept; without one they are cleared
            // below.
            needWifi = true
    } else {
        AppLog.debug("setNewBluetoothLocation not originLatLng")

        location = latlng
        needWifi = false
    }
    // The Bluetooth flag needs extras, while updateLocation needs hasTracker, so each one may be
    // skipped on its own.
    setBluetoothLocation(true)
    updateLocation(location, accuracy)
    trackerExtras?.let {
        // Stores the unadjusted latlng, not the corrected point, with the tracker's UTC seconds
        // turned into milliseconds.
        it.lastBluetoothLocation = LocationData(latlng, accuracy, it.utcDateSecond * 1000)
        it.removeTempLocationWithNeedBluetooth()
        it.nearBy = BlueToothLocationHolder.isNearBy(this)
        if (!needWifi) {
            it.clearWifiAccessPoint()
        }
    }
}

fun BasePetRecord.isSupportDogWalk() : Boolean = trackerExtras?.isDogWalk ?: false



val BasePetRecord.isSupportModel: Boolean
    get() = DeviceModel.isTr1To5(deviceModel())


fun BasePetRecord.deviceModel(): String? = trackerExtras?.model

fun BasePetRecord.isSupportUserCenter() : Boolean = trackerExtras?.isPremium ?: false


fun BasePetRecord.currentWifiSsid(): String? {
    return if (isTR3OrAbove()) trackerExtras?.run {
        allWifis().let {
            // networkType is 1-based. For example, 2 picks the second Wi-Fi, while 0 or a value
            // past the list gives null.
            it.getOrNull(networkType - 1)?.ssid
        }
    } else null
}

fun BasePetRecord.isTR3OrAbove(): Boolean {
    return trackerExtras?.isTR3OrAbove?:false
}

/**
 * The same answer as isTR3OrAbove(), for the callers that read it as a property.
 */
val BasePetRecord.isTR3OrAbove: Boolean
    /**
     * The JVM name avoids a clash with isTR3OrAbove(), since both would otherwise compile to the
     * same static method signature.
     */
    @JvmName("isTR3OrAboveValue") get() = isTR3OrAbove()

fun BasePetRecord.deviceName(): String? {
    // TR3 and above use "Pawfit-<identity>", other tracked pets use "Pawfit2-<identity>", and pets
    // without a tracker get null.
    return if (isTR3OrAbove()) identity.pawfitDeviceName() else if (hasTracker()) "Pawfit2-$identity" else null
}

fun BasePetRecord.supportsTemperature(): Boolean = DeviceModel.isNotTr5Check(deviceModel())

/**
 * Trips (and so their GPX/KML export) exist only for a pet that has a tracker.
 */
fun BasePetRecord.supportsTripExport(): Boolean = hasTracker()

fun BasePetRecord.supportsRemovalAlert(): Boolean = DeviceModel.isNotTr5Member(deviceModel())

fun BasePetRecord.supportsHardwareAudio(): Boolean = DeviceModel.isNotTr5(deviceModel())

fun BasePetRecord.supportsHardwareVoice(): Boolean = DeviceModel.isNotTr5Strict(deviceModel())

/**
 * Both the model check and the tracker's isPawfitVoice flag must pass; with no extras the result
 * is false.
 */
fun BasePetRecord.isSupportPawfitVoice(): Boolean = supportsHardwareVoice()  && trackerExtras?.isPawfitVoice == true

fun BasePetRecord.formatType():String {
    return getString2(if (type == 1)  R.string.Dog else R.string.Cat)
}


val BasePetRecord.formatGoal:String
get() {
    return if (goalType == 0) {
        String.format(getString2(R.string.content_pet_goal), goal)
    } else String.format(getString2(R.string.content_pet_goal_mins), goalHour)
}

fun PetRecord.extractLastSetting():LastPetSettingRecord {
    // Inside apply, unqualified names are the new record's fields, and this@extractLastSetting is
    // the source pet. Each value is read from the pet before that field is reset.
    return LastPetSettingRecord().apply {
        pid = this@extractLastSetting.pid
        uid = this@extractLastSetting.uid
        // allWifis() must be read before homeWifiAddress and homeWifis are cleared on the next
        // lines, or the copied list would be empty.
        homeWifis = this@extractLastSetting.allWifis()
        this@extractLastSetting.homeWifiAddress = PetRecord.EMPTY_WIFI
        this@extractLastSetting.homeWifis =  ArrayList()

        if (this@extractLastSetting.isUseOldVersion()) {
            ssid = this@extractLastSetting.ssid
        }

        this@extractLastSetting.ssid = ""
        lowerTemp = this@extractLastSetting.lowerTemp
        this@extractLastSetting.lowerTemp = -10
        upperTemp = this@extractLastSetting.upperTemp
        this@extractLastSetting.upperTemp = 60

        isIdname = this@extractLastSetting.isIdname
        this@extractLastSetting.isIdname = false
        isIdpet = this@extractLastSetting.isIdpet
        this@extractLastSetting.isIdpet = false
        isIdphone = this@extractLastSetting.isIdphone
        this@extractLastSetting.isIdphone = false
        isIdaddress = this@extractLastSetting.isIdaddress
        this@extractLastSetting.isIdaddress = false
        isIdsilence = this@extractLastSetting.isIdsilence
        this@extractLastSetting.isIdsilence = false
        // notNullTrackerExtras is used here, unlike the nullable trackerExtras used elsewhere.
        model = this@extractLastSetting.notNullTrackerExtras.model
    }
}

fun PetRecord.isSupportLongBattery():Boolean {
    // Any Throwable, such as one from the version comparison, makes the result false.
    try {
        val model = deviceModel() ?: return false
        val version = tracker?.version
        // An empty or missing firmware version means neither model qualifies. A TR5 with any
        // version qualifies.
        if (!version.isNullOrEmpty()) {
            if (DeviceModel.isTr5(model)) {
                return true
            }
            if (DeviceModel.isTr4(model)) {
                // A TR4 needs firmware 5.30.0 or later, or isLongBatteryLifeMode. For example,
                // "5.29.9" qualifies only with that mode on.
                return version.compareVersionStrings("5.30.0") >= 0 || this.isLongBatteryLifeMode
            }
        }
    } catch (e: Throwable) {
        // 解析失败时视为不支持
    }
    return false
}

fun BasePetRecord.isSupportLongBatteryIgnoreVersion():Boolean {
    return DeviceModel.isTr4(deviceModel()) || DeviceModel.isTr5(deviceModel())
}

fun BasePetRecord.allWifis():List<WifiInfo> {
    // Uses the stored list when it is non-empty, then the single home Wi-Fi, then an empty list.
    return homeWifis?.takeIf { it.isNotEmpty() } ?: petWifiInfo()?.let { listOf(it) } ?: emptyList()
}

fun LastPetSettingRecord.allWifis():List<WifiInfo> = homeWifis?.takeIf { it.isNotEmpty() } ?: lastSettingWifiInfo()?.let { listOf(it) } ?: emptyList()

fun LastPetSettingRecord.lastSettingWifiInfo():WifiInfo? {
    // Unlike petWifiInfo, the coordinates are always set to zero.
    return if (isWifiEmpty()) null else WifiInfo().apply {
        mac = homeWifiAddress
        ssid = this@lastSettingWifiInfo.ssid
        latitude = 0.0
        longitude = 0.0
    }
}

/**
 * The live GPS check is on but the tracker's last location is no GPS fix.
 */
fun BasePetRecord.isLowGps(): Boolean = isGps() && trackerExtras?.isGpsLocation() == false

/** Sets [isGpsWaiting], for the callers that write it as a setter. */
fun BasePetRecord.setGpsWaiting(value: Boolean) {
    isGpsWaiting = value
}

/** Sets [isLightWaiting], for the callers that write it as a setter. */
fun BasePetRecord.setLightWaiting(value: Boolean) {
    isLightWaiting = value
}

/** Sets [isSpeakerWaiting], for the callers that write it as a setter. */
fun BasePetRecord.setSpeakerWaiting(value: Boolean) {
    isSpeakerWaiting = value
}

/** Sets [isLocationWaiting], for the callers that write it as a setter. */
fun BasePetRecord.setLocationWaiting(value: Boolean) {
    isLocationWaiting = value
}

/** Sets [isVoiceWaiting], for the callers that write it as a setter. */
fun BasePetRecord.setVoiceWaiting(value: Boolean) {
    isVoiceWaiting = value
}

/**
 * The pet's tracker is linked to this phone over BLE.
 */
fun BasePetRecord.isTrackerConnected(): Boolean {
    // A null identity returns before the BLE manager is asked.
    val identity = identity ?: return false
    return hasTracker() && App.instance.p3BleManager.isConnected(identity)
}

/**
 * The pet's tracker can be taken on a walk.
 */
fun BasePetRecord.isTrackerWalkable(): Boolean = isSupportDogWalk()

/**
 * The pets whose tracker reports online.
 */
fun List<BasePetRecord>.onlinePawfitTrackers(): List<BasePetRecord> = filter { it.isOnline() }
