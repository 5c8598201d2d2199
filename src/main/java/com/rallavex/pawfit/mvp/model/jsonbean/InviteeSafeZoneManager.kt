/*
 * Keeps in memory, per oid, the invitee safe-zone records last stored, both as a map keyed by sid
 * and as the list in the given order, plus a time stamp. Callers store a batch with putRecords and
 * set the stamp separately with markCache; isCacheEmpty and isCacheExpired read only the stamp.
 * findSafeZone copies one stored record into a new SafeZoneRecord.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord

class InviteeSafeZoneManager {
    private val safeZonesByOid = HashMap<Long, HashMap<Long, InviteeSafeZoneRecord>>()
    private val inviteesByOid = HashMap<Long, List<InviteeSafeZoneRecord>>()
    private val cacheTimeByOid = HashMap<Long, Long>()

    /**
     * 获取指定oid的safezone
     */
    fun getSafeZones(oid: Long): HashMap<Long, InviteeSafeZoneRecord> {
        // getOrPut stores an empty map for an unknown oid, so the map returned is the one held
        // here and changes to it change the cache.
        return safeZonesByOid.getOrPut(oid) { HashMap() }
    }

    /**
     * 获取指定oid的邀请者safezone列表
     */
    fun getInvitees(oid: Long): List<InviteeSafeZoneRecord> {
        return inviteesByOid.getOrPut(oid) { emptyList() }
    }

    /**
     * 根据safeZoneId查找对应的safeZone对象
     * @return 找到返回SafeZoneRecord对象，未找到返回null
     */
    fun findSafeZone(oid: Long, safeZoneId: Long): SafeZoneRecord? {
        val safeZones = getSafeZones(oid)
        val safeZone = safeZones[safeZoneId] ?: return null
        return SafeZoneRecord().apply {
            name = safeZone.name
            latitude = safeZone.latitude
            longitude = safeZone.longitude
            accuracyThreshold = safeZone.accuracyThreshold
            radius = safeZone.radius
            type = safeZone.type
            shape= safeZone.shape
            icon = safeZone.icon
            uid= safeZone.oid
            sid = safeZone.sid
            enable = safeZone.isEnable
            vertices = safeZone.vertices
            wifis = safeZone.wifis
        }
    }

    /**
     * 检查缓存是否为空
     */
    fun isCacheEmpty(oid: Long): Boolean {
        // A stamp of 0, as markCache(oid, true) writes, counts as empty, the same as no stamp.
        return (cacheTimeByOid[oid] ?: 0L) <= 0L
    }

    /**
     * 检查缓存是否过期（5分钟）
     */
    fun isCacheExpired(oid: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        val cacheTime = cacheTimeByOid[oid] ?: 0L
        // With no stamp or a 0 stamp the difference is the whole current time, so the cache counts
        // as expired.
        return currentTime - cacheTime > 5 * 60 * 1000 // 5分钟
    }

    /**
     * 放入数据
     */
    fun putRecords(oid: Long, records: List<InviteeSafeZoneRecord>) {
        // 更新safeZones
        val safeZoneMap = HashMap<Long, InviteeSafeZoneRecord>()
        for (record in records) {
            // If two records share a sid, only the later one stays in the map, while the list
            // keeps both.
            safeZoneMap[record.sid] = record
        }
        safeZonesByOid[oid] = safeZoneMap

        // 更新invitees
        inviteesByOid[oid] = records
    }

    /**
     * 标记缓存时间
     */
    fun markCache(oid: Long, isCache: Boolean) {
        if (isCache) {
            cacheTimeByOid[oid] = 0L
        } else {
            cacheTimeByOid[oid] = System.currentTimeMillis()
        }
    }
}
