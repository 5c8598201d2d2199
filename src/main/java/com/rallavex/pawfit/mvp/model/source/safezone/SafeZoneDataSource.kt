/*
 * Defines the contract shared by the remote source, the local store and the repository for a
 * user's own safe zones and for invitees' zones, with most results returned as RxJava Observables.
 */
package com.rallavex.pawfit.mvp.model.source.safezone

import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

interface SafeZoneDataSource {
    fun addSafeZones(user: UserRecord, request: SafeZoneRequest, wifis: List<WifiInfo>?=null): Observable<SafeZoneRecord>
    fun querySafeZones(user: UserRecord): Observable<List<SafeZoneRecord>>
    /**
     * Invitee zones are grouped by oid, the same key that querySafeZonesByUser uses.
     */
    fun saveInviteeSafeZones(user: UserRecord,oid: Long,records: List<InviteeSafeZoneRecord>): Observable<Boolean>
    /**
     * This is the only synchronous member, so callers get no Observable to wait on for completion.
     */
    fun cacheSafeZones(user: UserRecord, records: List<SafeZoneRecord>)
    fun querySafeZonesByUser(user: UserRecord, oid: Long): Observable<List<InviteeSafeZoneRecord>>
    fun deleteSafeZone(user: UserRecord, safezone: SafeZoneRecord): Observable<Boolean>
    fun updateInviteeSafeZoneLocation(user: UserRecord,safeZone: InviteeSafeZoneRecord,location: String,lang: String): Observable<Boolean>
    /**
     * values maps field names to new values. toRemote defaults to true, and in the repository
     * false skips the remote source.
     */
    fun updateSafeZone(user: UserRecord, safezone: SafeZoneRecord, values: HashMap<String, Any?>, wifis: List<WifiInfo>?=null,toRemote : Boolean=true): Observable<Boolean>
}
