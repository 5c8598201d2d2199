/*
 * Keeps a user's safe zones in step between a remote source and a local store. Each remote-backed
 * call runs the remote operation first. In its doOnNext it updates the in-memory UserRecord and
 * then the local source, so local state changes only after the remote emits. Invitee zone saves,
 * caching and invitee location updates go straight to the local source, while updateSafeZone picks
 * its path from toRemote.
 */
package com.rallavex.pawfit.mvp.model.source.safezone

import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

/**
 * The repository implements the same interface as both of its sources, so callers can use it in
 * place of either one.
 */
class SafeZoneDataRepository(
    private val localSource: SafeZoneDataSource,
    private val remoteSource: SafeZoneDataSource
) : SafeZoneDataSource {
    override fun addSafeZones(
        user: UserRecord,
        request: SafeZoneRequest,
        wifis: List<WifiInfo>?
    ): Observable<SafeZoneRecord> {
        return remoteSource.addSafeZones(user, request, wifis)
            .observeOnMainThread()
            .doOnNext {
                // When wifis is null, the record keeps whatever wifis the remote result carried.
                wifis?.also { wifis ->
                    it.wifis = wifis
                }
                user.addSafeZone(it)
                // Each new zone starts with an empty voice map keyed by its sid.
                user.safetyZoneVoiceHolder.setZoneVoices(it.sid, hashMapOf())
            }
            .observeOnIo()
            .doOnNext {
                // Caches the user's whole list of safe zones, not just the new one, so the local
                // store matches the in-memory list.
                localSource.cacheSafeZones(user, user.safeZoneRecords)
            }
    }

    override fun querySafeZones(user: UserRecord): Observable<List<SafeZoneRecord>> {
        return remoteSource.querySafeZones(user)
            .doOnNext {
                // Set on every emission of the remote list, before that list is cached.
                user.safetyZoneLoaded = true
                cacheSafeZones(user, it)
            }
    }

    override fun saveInviteeSafeZones(
        user: UserRecord,
        oid: Long,
        records: List<InviteeSafeZoneRecord>
    ): Observable<Boolean> {
        return localSource.saveInviteeSafeZones(user, oid, records)
    }

    override fun cacheSafeZones(user: UserRecord, records: List<SafeZoneRecord>) {
        localSource.cacheSafeZones(user, records)
    }

    override fun querySafeZonesByUser(
        user: UserRecord,
        oid: Long
    ): Observable<List<InviteeSafeZoneRecord>> {
        return remoteSource.querySafeZonesByUser(user, oid)
            .doOnNext {
                // The fresh list replaces the in-memory records for this oid. blockingFirst then
                // holds the emission until the local save emits its first value.
                user.inviteeSafeZoneManager.markCache(oid,false)
                user.inviteeSafeZoneManager.putRecords(oid,it)
                saveInviteeSafeZones(user, oid, it).blockingFirst()
            }
    }

    override fun deleteSafeZone(user: UserRecord, safezone: SafeZoneRecord): Observable<Boolean> {
        return remoteSource.deleteSafeZone(user, safezone)
            .doOnNext {
                // Local deletion runs only after the remote delete has emitted.
                localSource.deleteSafeZone(user,safezone)
            }
    }

    override fun updateInviteeSafeZoneLocation(
        user: UserRecord,
        safeZone: InviteeSafeZoneRecord,
        location: String,
        lang: String
    ): Observable<Boolean> {
        return localSource.updateInviteeSafeZoneLocation(user, safeZone, location, lang)
    }

    override fun updateSafeZone(
        user: UserRecord,
        safezone: SafeZoneRecord,
        values: HashMap<String, Any?>,
        wifis: List<WifiInfo>?,
        toRemote: Boolean
    ): Observable<Boolean> {
        if (toRemote) {
            // The remote call receives values exactly as passed in, and the location keys are
            // cleared only afterwards, for the local write.
            return remoteSource.updateSafeZone(user, safezone, values, wifis)
                .doOnNext {
                    // Clear the stored address when the coordinates change
                    if (values.containsKey("latitude") || values.containsKey("longitude")) {
                        values["location"] = ""
                        values["locationLang"] = ""
                    }
                    wifis?.run {
                        safezone.wifis = this
                    }
                    // For example, {latitude: 1.0} reaches the local source as {latitude: 1.0,
                    // location: "", locationLang: ""}. An empty map skips the local write even
                    // when wifis were set on the record above.
                    if (values.isNotEmpty()) {
                        localSource.updateSafeZone(user,safezone,values,wifis).blockingFirst()
                    }
                }
        } else {
            // Clear the stored address when the coordinates change
            if (values.containsKey("latitude") || values.containsKey("longitude")) {
                values["location"] = ""
                values["locationLang"] = ""
            }
            // This path never touches the remote source. Because values is changed in place, the
            // caller's map also ends up holding the cleared keys.
            return localSource.updateSafeZone(user, safezone, values, wifis)
        }
    }

}
