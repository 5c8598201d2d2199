/*
 * Extension helpers around PawfitWalkRecord. The status constants back the isStarted, isStopped
 * and isWaiting checks and the stop and reset transitions. The conversion functions turn a
 * record's pets into IWalkPet lists. toWalkReportPets copies the extras already stored on the
 * record's pets and keeps their colorIndex. toReportPets and toWalkPets instead rebuild pets from
 * walkSelectedPet against the user's pet lists, then renumber colours by list position.
 */
package com.rallavex.pawfit.ext

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AuthWalkInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory
import com.rallavex.pawfit.mvp.model.jsonbean.WalkReportPet
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkReportUnknowPet

/**
 * Statuses are compared by exact, case-sensitive equality, so any other value makes all three
 * checks false.
 */
const val STATUS_WAITING = "WAITING"
const val STATUS_STARTED = "STARTED"
const val STATUS_STOPPED = "STOPPED"

/**
 * Dark and light themes get separate files per record id, e.g. id 42 in dark mode gives
 * pawfit_walk_path_42_dark.jpg.
 */
fun PawfitWalkRecord.pathImageFileName(): String =
    if (darkUtils.isDark()) {
        "pawfit_walk_path_${id}_dark.jpg"
    } else {
        "pawfit_walk_path_${id}.jpg"
    }

val PawfitWalkRecord.isStarted: Boolean
    get() = status == STATUS_STARTED

val PawfitWalkRecord.isStopped: Boolean
    get() = status == STATUS_STOPPED

val PawfitWalkRecord.isWaiting: Boolean
    get() = status == STATUS_WAITING

/**
 * Builds one WalkReportPet per stored pet, in order, copying extras and stats field by field onto
 * the wrapper; a null pets list yields an empty list.
 */
internal fun PawfitWalkRecord.toWalkReportPets(): List<IWalkPet> {
    val list = mutableListOf<IWalkPet>()
    pets.orEmpty().forEach { petRecord ->
        val walkReportPet = WalkReportPet(petRecord).apply {
            walkExtras.apply {
                colorIndex = petRecord.walkExtras.colorIndex
                message = petRecord.walkExtras.message
                location = petRecord.walkExtras.location
                tempDevice = petRecord.walkExtras.tempDevice
                tempUseMobile = petRecord.walkExtras.tempUseMobile
                selectedPetId = petRecord.walkExtras.selectedPetId
                hasLocated = petRecord.walkExtras.hasLocated

                setNewMarkers(petRecord.walkExtras.markers)
                setNewWalkCoords(petRecord.walkExtras.walkCoords)

                stat.apply {
                    petName = petRecord.walkExtras.stat.petName
                    weight = petRecord.walkExtras.stat.weight
                    startTime = petRecord.walkExtras.stat.startTime
                    endTime = petRecord.walkExtras.stat.endTime
                    avgPace = petRecord.walkExtras.stat.avgPace
                    page = petRecord.walkExtras.stat.page
                    initialSteps = petRecord.walkExtras.stat.initialSteps
                    steps = petRecord.walkExtras.stat.steps
                    updateTime = petRecord.walkExtras.stat.updateTime
                    distance = petRecord.walkExtras.stat.distance
                    icon = petRecord.walkExtras.stat.icon
                    weight = petRecord.walkExtras.stat.weight
                    birthday = petRecord.walkExtras.stat.birthday
                }
            }
        }

        list.add(walkReportPet)
    }

    return list
}

/**
 * Only the exact strings SELF and FAMILY are recognised; any other value, including other casings,
 * maps to OTHERS.
 */
internal fun toWalkPetCategory(category: String): WalkPetCategory = when (category) {
    "SELF" -> WalkPetCategory.SELF
    "FAMILY" -> WalkPetCategory.FAMILY
    else -> WalkPetCategory.OTHERS
}

internal fun PawfitWalkRecord.toReportPets(user: UserRecord): List<IWalkPet> {
    return collectSelectedPets(user, true)
}

/**
 * Unlike toReportPets, a pet found in the user's lists is returned unwrapped, so its own
 * walkExtras are cleared and overwritten in place.
 */
internal fun PawfitWalkRecord.toWalkPets(user: UserRecord): List<IWalkPet> {
    return collectSelectedPets(user, false)
}

// Resolves each selected pet from the user's own or friends' pets, falling back to a placeholder pet when it is no longer known.
private fun PawfitWalkRecord.collectSelectedPets(
    user: UserRecord,
    isReport: Boolean
): List<IWalkPet> {
    val list = mutableListOf<IWalkPet>()
    val selfPets = user.allPets
    val familyPets = user.familyFriends.map { it.pets }.flatten()
    val otherPets = user.otherFriends.map { it.pets }.flatten()

    walkSelectedPet.forEach { walkPetRecord ->
        val pid = walkPetRecord.pid

        // A pid is searched only in the list for its stored category, and any category other than
        // SELF or FAMILY searches the other friends' pets.
        var petRecord: IWalkPet? = if (walkPetRecord.category == "SELF") {
            selfPets.find { it.pid == pid }
        } else {
            if (walkPetRecord.category == "FAMILY") {
                familyPets.find { it.pid == pid }
            } else {
                otherPets.find { it.pid == pid }
            }
        }

        // When no pet matches, the placeholder keeps the identity and display data saved on the
        // walk, so the pet still appears.
        val walkPet = petRecord ?: WalkReportUnknowPet().apply {
            this.pid = walkPetRecord.pid
            this.deviceId = walkPetRecord.deviceId
            this.useMobile = walkPetRecord.isUseMobile
            this.category = walkPetRecord.category
            this.name = walkPetRecord.name
            this.weight = walkPetRecord.weight
            this.image = walkPetRecord.image
            this.birthday = walkPetRecord.birthday
        }

        petRecord = if (isReport) {
            WalkReportPet(walkPet)
        } else {
            walkPet
        }

        petRecord.walkExtras.apply {
            // Clearing first means nothing left in this object's extras survives alongside the
            // walk data written below.
            clear()
            setNewMarkers(walkPetRecord.markers)
            tempUseMobile = walkPetRecord.isUseMobile
            tempDevice = walkPetRecord.deviceId
            selectedPetId = walkPetRecord.id
            stat.petName = walkPetRecord.name
            stat.distance = walkPetRecord.distance
            stat.steps = walkPetRecord.steps
            stat.avgPace = walkPetRecord.avgPace
            stat.startTime = walkPetRecord.startTime
            stat.endTime = walkPetRecord.endTime
            message = walkPetRecord.message.orEmpty()

            // A null or blank remark skips parsing and leaves authWalkInfo as clear() left it.
            val auth = walkPetRecord.remark
            if (auth.isNullOrBlank()) {
                return@apply
            }

            // Malformed JSON is caught and stored as null instead of failing the whole conversion.
            val authWalkInfo = runCatching {
                GsonsHolder.getConvertor()
                    .fromJson<AuthWalkInfo>(auth, object : TypeToken<AuthWalkInfo>() {}.type)
            }.getOrNull()
            this.authWalkInfo = authWalkInfo
        }

        list.add(petRecord)
    }

    // Colours follow the final order, e.g. three selected pets get 0, 1 and 2, replacing any
    // earlier colorIndex.
    list.forEachIndexed { index, iWalkPet ->
        iWalkPet.walkExtras.colorIndex = index
    }

    return list
}

/**
 * Only the in-memory status changes; nothing here persists it.
 */
internal fun PawfitWalkRecord.stop() {
    status = STATUS_STOPPED
}

internal fun PawfitWalkRecord.reset() {
    status = STATUS_WAITING
}
