/*
 * Extension helpers that read live state off tracker and pet records and convert tracker payloads.
 * The five waiting properties share one pattern: setting true stamps the current time into a
 * per-feature timer field on the record, setting false writes 0, and reading passes that stamp
 * plus the record's TR3-or-above flag to FunctionTimeChecker. A null record reads as false and
 * ignores writes. The rest are stateless conversions and lookups; only isWalking reads the
 * signed-in user's walk status.
 */
package com.rallavex.pawfit.ext

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.util.FunctionTimeChecker
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlin.math.abs

/**
 * True only when a user is signed in, a walk is in progress, and one of the walk's pets carries a
 * deviceId equal to this tracker's identity.
 */
fun TrackerRecord.isWalking(): Boolean{
    val user = AppUser.currentUser() ?: return false
    return if (user.pawfitWalkStatus.isWalking()){
        user.pawfitWalkStatus.walkRecord?.pets?.firstOrNull {
            it.walkExtras.deviceId == this.identity
        } != null
    }else{
        false
    }
}

var BasePetRecord?.isSpeakerWaiting: Boolean
    get() {
        return if (this != null) {
            val isTr3 = this.isTR3OrAbove()
            val lastRequestTime = this.speakerLiveRequestTimer
            FunctionTimeChecker.isWithinLimitOrAbove(isTr3, lastRequestTime)
        } else {
            false
        }
    }
    set(value) {
        if (this != null){
            this.speakerLiveRequestTimer = if (value){System.currentTimeMillis()}else{0}
        }
    }

var BasePetRecord?.isLightWaiting: Boolean
    get() {
        return if (this != null) {
            val isTr3 = this.isTR3OrAbove()
            val lastRequestTime = this.lightLiveRequestTimer
            FunctionTimeChecker.isWithinLimitOrAbove(isTr3, lastRequestTime)
        } else {
            false
        }
    }
    set(value) {
        if (this != null){
            this.lightLiveRequestTimer = if (value){System.currentTimeMillis()}else{0}
        }
    }

var BasePetRecord?.isGpsWaiting: Boolean
    get() {
        return if (this != null) {
            val isTr3 = this.isTR3OrAbove()
            val lastRequestTime = this.gpsLiveRequestTimer
            FunctionTimeChecker.isWithinLimitOrAbove(isTr3, lastRequestTime)
        } else {
            false
        }
    }
    set(value) {
        if (this != null){
            this.gpsLiveRequestTimer = if (value){System.currentTimeMillis()}else{0}
        }
    }

var BasePetRecord?.isLocationWaiting: Boolean
    get() {
        return if (this != null) {
            val isTr3 = this.isTR3OrAbove()
            val lastRequestTime = this.locationLiveRequestTimer
            // Unlike the other four waiting flags, this one goes through isWithinLimit rather than
            // isWithinLimitOrAbove.
            FunctionTimeChecker.isWithinLimit(isTr3, lastRequestTime)
        } else {
            false
        }
    }
    set(value) {
        if (this != null){
            this.locationLiveRequestTimer = if (value){System.currentTimeMillis()}else{0}
        }
    }

var BasePetRecord?.isVoiceWaiting: Boolean
    get() {
        return if (this != null) {
            val isTr3 = this.isTR3OrAbove()
            val lastRequestTime = this.voiceRequestingTimer
            FunctionTimeChecker.isWithinLimitOrAbove(isTr3, lastRequestTime)
        } else {
            false
        }
    }
    set(value) {
        if (this != null){
            this.voiceRequestingTimer = if (value){System.currentTimeMillis()}else{0}
        }
    }


fun TrackerExtras.isStale(): Boolean {
    // the bluetooth flag is read but does not affect the result
    isBluetoothLocation
    // The absolute difference counts both directions: a fix 31 minutes old or 31 minutes ahead of
    // the clock is stale, one 29 minutes off is not.
    return  abs(System.currentTimeMillis() - utcDateSecond * 1000L) > 30 * 60 * 1000L
}

/**
 * Parses "3,7" into (3, 7); parts past the second are ignored, and a missing comma or a
 * non-numeric part ends in the catch and yields null.
 */
fun parseLongPair(str: String): Pair<Long, Long>? {
    return try {
        val arr = str.split(",")
        Pair(arr[0].toLong(), arr[1].toLong())
    } catch (e: Throwable) {
        null
    }
}

/**
 * Returns the lowest slot in 1..5 that no audio uses, comparing as Long since audio indexes are
 * Long; with slots 1, 2 and 4 taken it returns 3, with all five taken null.
 */
fun TrackerRecord.getNextAudioIndex(): Int?{
    val listUsedIndex = audios.map {
        it.index
    }.toSet()
    (1..5).forEach {
        if (!listUsedIndex.contains(it.toLong())){
            return it
        }
    }
    return null
}

fun TrackerRecord.getTrackerModel(): String?{
    return trackerExtras?.model
}

/**
 * Returns null when the coordinate fails ILatLng validation; the seconds timestamp becomes
 * milliseconds.
 */
fun TrackerExtras.toLocationData(): LocationData? {
    val latLng = ILatLng(latitude, longitude)
    if (!latLng.isValid()) return null
    return LocationData(
        latLng,
        accuracy.toDouble(),
        utcDateSecond * 1000
    )
}
