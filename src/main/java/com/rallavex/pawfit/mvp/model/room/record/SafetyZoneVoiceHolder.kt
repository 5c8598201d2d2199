/*
 * Caches, for each safety zone, which voice id each tracker is bound to, as zone id → (tracker id
 * → voice id). Every method reads or writes the map only inside a block synchronized on one shared
 * lock. A zone must first be added with setZoneVoices, since putVoice ignores unknown zones.
 * getVoiceId tells a missing zone (null) apart from a zone with no voice for that tracker (0L).
 * The two bulk-removal methods return the zone ids they changed, so callers know which zones to
 * refresh.
 */
package com.rallavex.pawfit.mvp.model.room.record

import com.rallavex.base.utils.AppLog

/**
 * SafetyZone 语音关联信息缓存
 */
class SafetyZoneVoiceHolder {

    /**
     * 缓存语音关系<SafeZoneId,<trackerId,VoiceId>>
     */
    private val zoneVoices = hashMapOf<Long, HashMap<Long, Long>>()


    /**
     * Shared monitor for every method below; all access to zoneVoices goes through it.
     */
    private val lock = Any()

    fun hasZone(safeZoneId: Long): Boolean {
        synchronized(lock) {
            return zoneVoices.containsKey(safeZoneId)
        }
    }

    /**
     * 当Pawfit的语音被删除时
     * @return 涉及到的安全圈id
     */
    fun deleteVoice(trackerId: Long, audioId: Long): Set<Long> {
        // Scans every zone and drops the tracker's binding only when it points at audioId; a zone
        // is reported only if something was removed there. Example: {1:{7:5}, 2:{7:6}} with (7, 5)
        // removes from zone 1 only and returns {1}.
        synchronized(lock) {
            val set = hashSetOf<Long>()
            val zones = zoneVoices.iterator()
            while (zones.hasNext()) {
                val zvEntry = zones.next()
                val safeZoneId = zvEntry.key
                val voices = zvEntry.value.iterator()
                var deleted = false
                while (voices.hasNext()) {
                    val vEntry = voices.next()
                    if (vEntry.key == trackerId) {
                        if (vEntry.value == audioId) {
                            // Removing through the iterator lets the loop keep going without a
                            // ConcurrentModificationException; the zone key stays, so hasZone is
                            // still true even if its inner map becomes empty.
                            voices.remove()
                            AppLog.debug("deletePawfitVoice trackerid = ${vEntry.key} audioId=${audioId}")
                            deleted = true
                        }
                    }
                }
                if (deleted) {
                    set.add(safeZoneId)
                }
            }
            return set
        }
    }

    /**
     * Drops the whole zone; afterwards hasZone is false and putVoice is ignored until
     * setZoneVoices adds it again.
     */
    fun removeZone(zoneId: Long) = synchronized(lock) {
        zoneVoices.remove(zoneId)
        // Returning Unit keeps the removed map from leaking out as the result.
        Unit
    }


    fun removeTracker(safeZoneId: Long, trackerId: Long) = synchronized(lock) {
        zoneVoices[safeZoneId]?.remove(trackerId)
        Unit
    }

    fun removeTrackerFromZones(
        trackerId: Long
    ): Set<Long> = synchronized(lock) {
        // Collects only the zones that actually held this tracker; those zone keys stay in the
        // cache even when their inner map ends up empty.
        return@removeTrackerFromZones hashSetOf<Long>().also { set ->
            val zoneIds = zoneVoices.keys
            for (zoneId in zoneIds) {
                val real = zoneVoices[zoneId]
                if (real != null && real.containsKey(trackerId)) {
                    real.remove(trackerId)
                    set.add(zoneId)
                }
            }
        }
    }


    fun getTrackerVoices(safeZoneId: Long) = synchronized(lock) {
        return@synchronized zoneVoices[safeZoneId]
    }

    /**
     * @return null 不存在safezone对象
     * @return voiceId safezone有绑定语音
     * @return 0L safezone 存在 但是没有 语音
     */
    fun getVoiceId(safeZoneId: Long, trackerId: Long): Long? = synchronized(lock) {
        // Example: zone 3 cached as {7:9}: tracker 7 gives 9, tracker 8 gives 0L, and zone 4 gives
        // null.
        return@synchronized zoneVoices[safeZoneId]?.let { it[trackerId] ?: 0L }
    }


    fun setZoneVoices(
        safeZoneId: Long,
        newMap: Map<Long, Long>
    ) = synchronized(lock) {
        // Replaces any earlier map for the zone with a fresh HashMap holding newMap's entries, so
        // later changes to the caller's map do not reach the cache.
        zoneVoices[safeZoneId] = hashMapOf<Long, Long>().also {
            it.putAll(newMap)
        }
        Unit
    }

    /**
     * 仅当zone存在时写入语音
     */
    fun putVoice(
        safeZoneId: Long,
        trackerId: Long,
        voiceId: Long
    ) = synchronized(lock) {
        zoneVoices[safeZoneId]?.put(trackerId, voiceId)
        Unit
    }

}
