/*
 * Derives pet lists, selection state, lookups and GPS limits from a UserRecord. openPets, the
 * enabled pets with a tracker, feeds the GPS check, the selection logic and initCurrentPetId.
 * currentPetId uses 0 for unset, -1 for showing all open pets and -2 for hiding all, otherwise a
 * pid; initCurrentPetId picks one of these and selectedTrackerPets turns it into a list and
 * position.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser

/**
 * A null user has no open pets, so this gives false.
 */
fun UserRecord?.isAnyGpsOn(): Boolean {
    return openPets.any { it.isGps() }
}

fun UserRecord.isCurrentUser(): Boolean {
    return if (App.instance.isInSession) {
        val currentUser = AppUser.currentUser()
        currentUser?.id == id
    } else {
        false
    }
}

/**
 * Debug builds give 1 only for a stored 1, release builds give 0 only for a stored 0; a stored 2
 * reads 0 in debug and 1 in release. A null setting record throws.
 */
val UserRecord.tripMode: Int
    get() {
        return if (isDebugBuild()) {
            if (userSettingRecord!!.tripMode == 1) 1 else 0
        } else {
            if (userSettingRecord!!.tripMode == 0) 0 else 1
        }
    }

/**
 * The line/dot trip-mode switch is offered in debug builds, where tripMode reads the stored
 * choice as it is.
 */
fun isTripModeSwitchEnabled(): Boolean = isDebugBuild()

val UserRecord?.trackerPets: List<BasePetRecord>
    get() {
        return this?.allPets?.filter { it.hasTracker() }.orEmpty()
    }

val UserRecord?.openPets: List<BasePetRecord>
    get() {
        return this?.allPets?.filter { it.isEnable }?.filter { it.hasTracker() }.orEmpty()
    }

fun UserRecord.getPetByTid(petTid: Long): PetRecord? {
    return pets
        .find { it != null && it.tid == petTid }
}

val UserRecord.selectedTrackerPets: SelectedPetsAndPosition
    get() {
        val openedPets = openPets
        val currentPetId = currentPetId
        return if (currentPetId == -1L) { // 显示全部
            SelectedPetsAndPosition(openedPets, 0)
        } else if (currentPetId == -2L) { // 隐藏全部 pet
            SelectedPetsAndPosition(emptyList(), -1)
        } else {
            // A pid not among the open pets falls back to position 0.
            val position = openedPets.indexOfFirst { it.pid == currentPetId }
            SelectedPetsAndPosition(openedPets, if (position == -1) 0 else position)
        }
    }

fun UserRecord.getTrackerRecordByTid(tid: Long): TrackerRecord? {
    return pets.find { it?.tracker?.tid == tid }?.tracker
}

/**
 * @param identity same as [BasePetRecord.identity]
 */
fun UserRecord.getBasePetByIdentity(identity: String): BasePetRecord? {
    return allPets.find {
        it.identity == identity
    }
}

fun UserRecord.getBasePetByTid(tid: Long): BasePetRecord? {
    return allPets.find {
        it.tid == tid
    }
}

fun UserRecord.findPetByIdentity(identity: String): PetRecord? {
    return pets.find {
        it?.identity == identity
    }
}

fun UserRecord.findTrackerRecordByIdentity(identity: String): TrackerRecord? {
    return pets.find {
        it?.tracker?.identity == identity
    }?.tracker
}
val UserRecord.isTrackerFindOutLimitReached: Boolean
    get() {
        return countGpsOpenByMe >= 5
    }

val UserRecord.countGpsOpenByMe: Int
    get() {
        var count = 0
        for (petRecord in allPets) {
            // A pet counts when it is requesting, waiting or on, unless the gap from
            // gpsRequestTime to gpsLiveCheckTimer exceeds its period in ms: with a 60 s period a
            // 70000 ms gap is expired and not counted.
            if (petRecord.isGpsRequesting || petRecord.isGpsWaiting || petRecord.isGps()) {
                val expire = petRecord.gpsLiveCheckTimer - petRecord.gpsRequestTime > Const.getPetPeriod(
                    petRecord
                ) * 1000
                if (!expire) {
                    count++
                }
            }
        }
        return count
    }

fun UserRecord.initCurrentPetId(){
    val openPets = openPets
    // 0 means no pet has been selected yet
    if (currentPetId == 0L){
        // No open pets hides all, one selects that pet, more shows all.
        currentPetId = when (openPets.size) {
            0 -> -2L
            1 -> openPets[0].pid
            else -> -1L
        }
    }
}
