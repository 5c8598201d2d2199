/*
 * Maps server pet payloads into PetRecord objects for one user, filling in the nested tracker, the
 * safe-zone id set, the home Wi-Fi list and the badge step data. toRecords drops archived pets and
 * sends each remaining pet through toRecord. toRecord copies the plain fields first, then parses
 * the JSON-string fields with the shared Gson converter. It builds the tracker from the pet's pid
 * and this converter's userId, then decodes the Wi-Fi passwords in place and finally parses the
 * badge data. A password that fails to decode, or a badge payload that fails to parse, is logged,
 * and the pet is still returned.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.PetBadgeRecordData
import com.rallavex.pawfit.mvp.model.jsonbean.PetData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * userId is written into uid of every PetRecord and of its TrackerRecord.
 */
class PetDataToRecordConverter(
    private val userId: Long,
) {

    /**
     * Null input gives an empty list. A pet is kept only when archived is null or empty: archived
     * "" is kept, and any non-empty value drops the pet. Input order is kept.
     */
    fun toRecords(petData: List<PetData>?): List<PetRecord>{
        val list = arrayListOf<PetRecord>()
        petData?.filter { it.archived.isNullOrEmpty() }?.forEach {
            list.add(toRecord(it))
        }
        return list
    }

    fun toRecord(petData: PetData): PetRecord{
        val record = PetRecord()
        record.pid = petData.pid
        record.uid = userId
        record.type = petData.type
        record.name = petData.name
        record.isMixed = petData.isMixed
        record.breed = petData.breed
        record.birthday = petData.birthday
        record.height = petData.height
        record.weight = petData.weight
        record.male = petData.isMale
        record.goal = petData.goal
        record.goalType = petData.goalType
        record.goalHour = petData.goalHour
        record.tenantId = petData.tenantId
        record.projectId = petData.projectId
        record.ssid = petData.ssid
        record.enable = petData.enable
        record.idname = petData.idname
        record.idpet = petData.idpet
        record.idsilence = petData.idsilence
        record.idphone = petData.idphone
        record.idaddress = petData.idaddress
        record.lowerTemp = petData.lowerTemp
        record.upperTemp = petData.upperTemp
        record.image = petData.image
        record.homeLat = petData.homeLat
        record.homeLng = petData.homeLng
        record.walkUpdate = petData.walkUpdate
        record.walkMax = petData.walkMax

        // A null homeWifis becomes "" before parsing. Gson returns null for empty input, and the
        // elvis operator turns that into an empty list. The TypeToken keeps the WifiInfo element
        // type, so Gson does not build generic maps.
        record.homeWifis = GsonsHolder.getConvertor().fromJson<List<WifiInfo>>(
            petData.homeWifis ?: "", object : TypeToken<List<WifiInfo>>() {}.type
        ) ?: listOf()

        record.homeWifiAddress = petData.homeWifiAddress
        // linkedSetOf keeps first-seen order and drops duplicates. For example, "12, 7,,12,x"
        // yields [12, 7]: the blank entry is skipped, the second 12 is ignored, and "x" fails
        // toLong and is skipped by the catch.
        record.safeZones = linkedSetOf<Long>().apply {
            if (!petData.safezones.isNullOrEmpty()){
                petData.safezones.orEmpty().split(',').forEach {
                    try {
                        val sid = it.trim()
                        if (sid.isNotBlank()) {
                            add(sid.toLong())
                        }
                    }catch (e: NumberFormatException){
                        // ids that are not numbers are skipped
                    }
                }
            }
        }

        // The TrackerRecord is built only when the payload has a tracker. Otherwise record.tracker
        // keeps its PetRecord default.
        petData.tracker?.let { d ->
            val t = TrackerRecord()
            t.identity = d.identity
            t.openByCache = true
            t.gpsLiveCheckTimer = d.gpsLiveCheckTimer
            t.lightLiveCheckTimer = d.lightLiveCheckTimer
            t.speakerLiveCheckTimer = d.speakerLiveCheckTimer
            t.tenantId = d.tenantId
            t.projectId = d.projectId
            t.debug = d.isDebug
            t.remoteShutdown = d.isRemoteShutdown
            t.autoUpdate = d.isAutoUpdate
            t.networkOutageAlert = d.isNetworkOutageAlert
            t.audioUpdateTime = d.audioUpdateTime
            t.state = d.state
            t.tid = d.tid
            // This must follow the pid copy above, because it takes the pet's pid from record and
            // so links the tracker to this pet.
            t.pid = record.pid
            t.uid = userId
            t.type = d.type
            t.savingMode = d.isSavingMode
            t.longBatteryLifeMode = d.isLongBatteryLifeMode
            t.country = d.country
            t.simServiceStatus = d.simServiceStatus
            t.status = d.status
            record.tracker = t
            record.lastTrackerId = record.tid
        }

        // This runs after homeWifis is parsed and replaces each pwd in place with its decoded
        // value, treating a null pwd as "". If decoding throws, the assignment is skipped, that
        // entry keeps its original pwd, and the loop goes on.
        record.homeWifis.forEach {
            try {
                it.pwd = P3WifiData.decodePwd(it.pwd ?: "")
            }catch (e: Throwable){
                AppLog.errorWithTag("PetDataToRecordConverter", AppLog.stackTraceString(e))
            }
        }


        // loaded = true is reached only after all three step values are set. Any failure is
        // logged, and the pet is still returned.
        try {
            // Nothing happens when badgeData is null. The stepRecord inside the existing
            // petBadgeHolder is changed in place rather than replaced.
            petData.badgeData?.also {
                val parse = GsonsHolder.getConvertor().fromJson<PetBadgeRecordData>(
                    it, object : TypeToken<PetBadgeRecordData>() {}.type
                )
                record
                    .petBadgeHolder
                    .apply {
                        stepRecord.apply {
                            totalSteps = parse.totalSteps
                            totalDays = parse.totalDays
                            updateTime = parse.updateTime
                            loaded = true
                        }
                    }
            }
        }catch (e: Throwable){
            AppLog.errorWithTag("PetDataToRecordConverter", AppLog.stackTraceString(e))
        }

        return record
    }
}
