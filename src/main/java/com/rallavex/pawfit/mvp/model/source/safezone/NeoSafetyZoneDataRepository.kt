/*
 * Keeps each safety zone's tracker-to-voice assignments in step across three places: the server
 * behind SafeZoneApi, the user's in-memory safetyZoneVoiceHolder, and SafetyZoneVoiceRecord rows
 * stored through UserDao. Add, update and delete calls go to the server first. Only when that
 * succeeds do they change the holder and then rewrite the zone's stored record from it.
 * querySafetyZoneVoice fills the holder from storage or, failing that, from the server. A set of
 * zone IDs marks zones last filled by a server fetch, and any change to a zone drops it from that
 * set.
 */
package com.rallavex.pawfit.mvp.model.source.safezone

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceMap
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NeoSafetyZoneDataRepository(
    private val userDao: UserDao, private val safeZoneApi: SafeZoneApi
) {

    /**
     * Zone IDs whose holder contents came from the last listSafeZoneVoices call.
     * hasSafetyZoneVoice answers false for any ID not in here. The set is shared by every user
     * passed to this repository.
     */
    private val cachedSafetyZoneIds = HashSet<Long>()

    /**
     * Snapshots the holder's current map for the zone and saves it as the record keyed by the
     * user's id and the zone. A zone absent from the holder is saved with an empty map.
     */
    private suspend fun UserRecord.saveCurrentVoceMapToRecord(safetyZoneId: Long) {
        val map =
            safetyZoneVoiceHolder.getTrackerVoices(safetyZoneId) ?: emptyMap()
        withContext(Dispatchers.IO) {
            userDao.saveSafetyZoneVoiceRecord(
                SafetyZoneVoiceRecord().apply {
                    this.sid = safetyZoneId
                    this.uid = this@saveCurrentVoceMapToRecord.id
                    this.trackerToVoiceMap = SafetyZoneVoiceMap().apply {
                        this.map = HashMap<Long, Long>().apply {
                            for (entry in map) {
                                this[entry.key] = entry.value
                            }
                        }
                    }
                }
            )
        }
    }


    suspend fun addSafetyZoneVoice(
        user: UserRecord, safetyZoneId: Long, trackerId: Long, voiceIndex: Long
    ): Boolean {
        // When checkSuccess reports failure, local state is left untouched and false is returned.
        val result = safeZoneApi.addSafeZoneVoice(
            user.uid, user.sid, safetyZoneId, trackerId, voiceIndex
        ).checkSuccess()
        if (result) {
            // Dropping the ID makes hasSafetyZoneVoice false for this zone until its next server
            // fetch.
            cachedSafetyZoneIds.remove(safetyZoneId)
            user.safetyZoneVoiceHolder.putVoice(
                safetyZoneId, trackerId, voiceIndex
            )
            // Must run after putVoice, since the record is copied from the holder.
            user.saveCurrentVoceMapToRecord(safetyZoneId)
        }
        return result
    }

    suspend fun cleanUserCache(user: UserRecord) {
        // Clears the fetched marks for all zones, not only this user's.
        cachedSafetyZoneIds.clear()
        withContext(Dispatchers.IO) {
            userDao.deleteSafetyZoneVoiceRecords(user.id)
        }
    }

    fun hasSafetyZoneVoice(user: UserRecord, sid: Long): Boolean {
        // True only when the zone was last fetched from the server and the holder still lists it.
        return if (cachedSafetyZoneIds.contains(sid)) {
            user.safetyZoneVoiceHolder.hasZone(sid)
        } else {
            false
        }
    }


    suspend fun deleteSafetyZoneVoice(
        user: UserRecord, safetyZoneId: Long, trackerId: Long
    ): Boolean {
        val result = safeZoneApi.deleteSafeZoneVoice(user.uid, user.sid, safetyZoneId, trackerId)
            .checkSuccess()
        if (result) {
            cachedSafetyZoneIds.remove(safetyZoneId)
            // The tracker is removed from the holder before the save, so the stored record loses
            // it too.
            user.safetyZoneVoiceHolder.removeTracker(safetyZoneId, trackerId)
            user.saveCurrentVoceMapToRecord(safetyZoneId)
        }
        return result
    }

    suspend fun deleteSafetyZoneVoiceByAudioId(
        user: UserRecord, trackerId: Long, audioId: Long
    ) {
        withContext(Dispatchers.Main) {
            // The zone IDs returned by deleteVoice lose their fetched mark. Holder and set changes
            // here run on Main.
            cachedSafetyZoneIds.removeAll(
                user.safetyZoneVoiceHolder.deleteVoice(
                    trackerId, audioId
                )
            )
        }
        withContext(Dispatchers.IO) {
            // Every one of the user's records is rewritten, changed or not. An entry goes only if
            // it maps this tracker to this audio. For example, {5→3, 7→3} with trackerId 5 and
            // audioId 3 becomes {7→3}, while {5→4} stays as it is.
            userDao.getSafetyZoneVoiceRecords(user.id)?.forEach {
                val map = it.trackerToVoiceMap?.map ?: emptyMap()
                val mutableMap = HashMap<Long, Long>().apply { this.putAll(map) }
                val value = mutableMap[trackerId]
                if (value != null && value == audioId) {
                    mutableMap.remove(trackerId)
                    AppLog.info("deleteSafetyZoneVoiceByAudioId sid = ${it.sid}, trackerId = ${trackerId}, audioId = $audioId")
                }

                it.trackerToVoiceMap = SafetyZoneVoiceMap().apply { this.map = mutableMap }
                userDao.saveSafetyZoneVoiceRecord(
                    it
                )
            }
        }
    }

    suspend fun deleteSafetyZoneVoiceBySafetyZoneId(user: UserRecord, zoneId: Long) {
        withContext(Dispatchers.Main) {
            // The holder and the set are updated first, then this zone's stored row is deleted.
            user.safetyZoneVoiceHolder.removeZone(zoneId)
            cachedSafetyZoneIds.remove(zoneId)
        }
        withContext(Dispatchers.IO) {
            userDao.deleteSafetyZoneVoiceRecord(user.id, zoneId)
        }
    }

    suspend fun deleteSafetyZoneVoiceByTid(user: UserRecord, trackerId: Long) {
        withContext(Dispatchers.Main) {
            // removeTrackerFromZones returns the zones the tracker left, and those lose their
            // fetched mark.
            cachedSafetyZoneIds.removeAll(
                user.safetyZoneVoiceHolder.removeTrackerFromZones(trackerId).toList()
            )
        }
        withContext(Dispatchers.IO) {
            userDao.getSafetyZoneVoiceRecords(user.id)?.forEach {
                val map = it.trackerToVoiceMap?.map ?: emptyMap()
                val mutableMap = HashMap<Long, Long>().apply { this.putAll(map) }
                // Unlike the audio-based delete, the tracker is removed whatever voice it had.
                mutableMap.remove(trackerId)
                it.trackerToVoiceMap = SafetyZoneVoiceMap().apply { this.map = mutableMap }
                userDao.saveSafetyZoneVoiceRecord(
                    it
                )
            }
        }
    }

    suspend fun querySafetyZoneVoice(
        user: UserRecord, safetyZoneId: Long, useCache: Boolean = true
    ) {
        // With useCache true (the default), storage is tried first. With false, storage is still
        // used if this zone is in the fetched set.
        if (useCache || cachedSafetyZoneIds.contains(safetyZoneId)) {
            val record = withContext(Dispatchers.IO) {
                userDao.getSafetyZoneVoiceRecord(user.id, safetyZoneId)
            }
            // A stored hit returns without marking the zone as fetched, so hasSafetyZoneVoice
            // stays false for it.
            if (record != null) {
                user.safetyZoneVoiceHolder
                    .setZoneVoices(
                        safetyZoneId,
                        buildMap {
                            for (entry in (record.trackerToVoiceMap?.map ?: emptyMap())) {
                                // Null keys or values in the stored map are skipped.
                                val key = entry.key ?: continue
                                val value = entry.value ?: continue
                                put(key, value)
                            }
                        })
                return
            }
        }

        // If getOrThrow throws, nothing below runs, so the holder, the set and storage keep their
        // previous state.
        val response = safeZoneApi.listSafeZoneVoices(
            user.uid, user.sid, safetyZoneId
        ).getOrThrow()

        cachedSafetyZoneIds.add(safetyZoneId)
        user.safetyZoneVoiceHolder.setZoneVoices(
            safetyZoneId, buildMap {
                // Only rows whose safetyZoneId matches are kept. A repeated trackerId keeps its
                // last voiceIndex, written straight into the builder by toMap(this).
                response.asSequence()
                    .filter { it.safetyZoneId == safetyZoneId }
                    .map {
                        it.trackerId to it.voiceIndex.toLong()
                    }
                    .toMap(this)
            })
        // Persists the fresh map so later cached queries find it in storage.
        user.saveCurrentVoceMapToRecord(safetyZoneId)
    }

    suspend fun updateSafetyZoneVoice(
        user: UserRecord, safetyZoneId: Long, trackerId: Long, voiceIndex: Long
    ): Boolean {
        val result = safeZoneApi.updateSafeZoneVoice(
            user.uid, user.sid, safetyZoneId, trackerId, voiceIndex
        ).checkSuccess()
        if (result) {
            // Same flow as addSafetyZoneVoice, but through updateSafeZoneVoice.
            cachedSafetyZoneIds.remove(safetyZoneId)
            user.safetyZoneVoiceHolder.putVoice(safetyZoneId, trackerId, voiceIndex)
            user.saveCurrentVoceMapToRecord(safetyZoneId)
        }
        return result
    }

}
