/*
 * Builds or refreshes invitee pet records for one user from server pet data. toRecords creates a
 * fresh record per item, and updateRecord reuses an existing one. Both go through parse, which
 * copies scalar fields, decodes the JSON home Wi-Fi list, rebuilds the safe zone ids from a
 * comma-separated string and then fills badge data from a second JSON string.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetData
import com.rallavex.pawfit.mvp.model.jsonbean.PetBadgeRecordData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord

/**
 * The uid given here is written into every record this instance produces.
 */
class InviteePetDataToRecordConverter(private val uid: Long) {

    /**
     * A null input yields an empty list, and each item produces a new record.
     */
    fun toRecords(petData: List<InviteePetData>?): List<InviteePetRecord> {
        if (petData == null) {
            return emptyList()
        }
        return petData.map {
            parse(null, it)
        }
    }

    fun parse(inviteePet: InviteePetRecord?, petData: InviteePetData): InviteePetRecord {
        // When a record is passed it is updated in place; fields not assigned below keep their old
        // values, and safeZones is replaced whenever safezones is present.
        val inviteePetRecord = inviteePet ?: InviteePetRecord()
        with(inviteePetRecord) {
            // The label picks the converter's uid, because the record also has a uid property that
            // would otherwise shadow it.
            this.uid = this@InviteePetDataToRecordConverter.uid
            pid = petData.pid
            tid = petData.tid
            // The tracker id just copied from the pet data is also kept as the last tracker id.
            lastTrackerId = tid
            identity = petData.identity
            oid = petData.oid
            type = petData.type
            breed = petData.breed ?: ""
            isMixed = petData.isMixed
            enable = petData.enable
            viewOnMap = true
            goalType = petData.goalType
            type = petData.type
            goal = petData.goal
            goalHour = petData.goalHour
            imageId = petData.imageId ?: ""
            birthday = petData.birthday
            height = petData.height
            weight = petData.weight
            isMale = petData.isMale
            name = petData.name ?: ""
            upperTemp = petData.upperTemp
            lowerTemp = petData.lowerTemp
            ssid = petData.ssid
            powerSavingMode = petData.powerSavingMode
            longBatteryLifeMode = petData.longBatteryLifeMode
            // The homeWifis JSON string is parsed as a list of WifiInfo, and a null parse result
            // becomes an empty list.
            homeWifis = GsonsHolder.getConvertor().fromJson<List<WifiInfo>>(petData.homeWifis ?: "", object : TypeToken<List<WifiInfo>>() {}.type) ?: emptyList()
            homeWifiAddress = petData.homeWifiAddress
            gpsLiveCheckTimer = petData.gpsLiveCheckTimer
            speakerLiveCheckTimer = petData.speakerLiveCheckTimer
            lightLiveCheckTimer = petData.lightLiveCheckTimer
        }
        // A null safezones string leaves the existing ids alone, while an empty string only clears
        // them.
        petData.safezones?.apply {
            inviteePetRecord.safeZones.clear()
            if (isEmpty()) {
                return@apply
            }
            // For example, "12, ,x,34" gives the ids 12 and 34, because the blank entry is skipped
            // and "x" fails toLong.
            val split = split(',')
            split.forEach {
                try {
                    val zid = it.trim()
                    if (zid.isBlank()) {
                        return@forEach
                    }
                    inviteePetRecord.safeZones.add(zid.toLong())
                } catch (ignore: NumberFormatException) {
                    // ids that are not numbers are skipped
                }
            }
        }
        // runCatching is inline, so the returns inside it leave parse directly. Any parse
        // exception is logged and the record is still returned with its other fields filled.
        kotlin.runCatching {
            if (petData.badgeData == null) {
                return inviteePetRecord
            }
            // A badge string that parses to null stops here and leaves the badge holder untouched.
            val petBadgeRecordData = GsonsHolder.getConvertor().fromJson<PetBadgeRecordData?>(petData.badgeData, object : TypeToken<PetBadgeRecordData>() {}.type) ?: return inviteePetRecord
            // The holder's existing data object is changed in place and then marked enabled.
            inviteePetRecord.petBadgeHolder.data.apply {
                stepProgress = petBadgeRecordData.stepProgress
                stepGoal = petBadgeRecordData.stepGoal
                maxBadgeThreshold = petBadgeRecordData.maxBadgeThreshold
                enable = true
            }
        }.onFailure {
            AppLog.errorWithTag("PetDataToRecordConverter", AppLog.getStackTraceString(it))
        }
        return inviteePetRecord
    }

    /**
     * Delegates to parse, so a null record here creates a new one.
     */
    fun updateRecord(inviteePet: InviteePetRecord?, inviteePetData: InviteePetData): InviteePetRecord {
        return parse(inviteePet, inviteePetData)
    }
}
