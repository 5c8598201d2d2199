/*
 * Stores safe zone data in the local database through UserDao, and copies each change onto the
 * in-memory UserRecord or zone record. Query and add calls throw NotImplements, so zones must be
 * fetched and created through another SafeZoneDataSource. Memory changes as soon as a method is
 * called. In the update and invitee methods, the database write sits inside
 * Observable.fromCallable and runs only when the caller subscribes.
 */
package com.rallavex.pawfit.mvp.model.source.safezone.local

import androidx.sqlite.db.SimpleSQLiteQuery
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.ext.setFieldValue
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.exceptions.NotImplements
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataSource
import io.reactivex.Observable

class SafeZoneLocalDataSource(
    private val userDao: UserDao
) : SafeZoneDataSource {

    /**
     * Local storage does not answer zone queries, so this always throws.
     */
    override fun querySafeZones(user: UserRecord): Nothing {
        throw NotImplements.create()
    }

    override fun addSafeZones(
        user: UserRecord,
        request: SafeZoneRequest,
        wifis: List<WifiInfo>?
    ): Nothing {
        throw NotImplements.create()
    }

    override fun deleteSafeZone(user: UserRecord, safezone: SafeZoneRecord): Observable<Boolean> {
        // Removes the zone from the user's list, then saves the whole remaining list, so the
        // stored rows match memory. The write happens during this call, and the returned
        // Observable completes without emitting a value.
        user.removeSafeZone(safezone)
        userDao.saveSafeZones(user.id, user.safeZoneRecords)
        return Observable.empty()
    }

    override fun cacheSafeZones(user: UserRecord, records: List<SafeZoneRecord>) {
        // Saves the records first, then makes them the user's cached list, replacing the old one.
        userDao.saveSafeZones(user.id, records)
        user.safeZoneRecords = records
    }

    override fun updateSafeZone(
        user: UserRecord,
        safezone: SafeZoneRecord,
        values: HashMap<String, Any?>,
        wifis: List<WifiInfo>?,
        toRemote: Boolean
    ): Observable<Boolean> {
        // Collects "column = ?" pairs and their arguments for the dynamic UPDATE statement
        val updateString = StringBuilder()
        val params = mutableListOf<Any?>()
        // Applies each entry to the zone object and builds the SQL. For example, {name=Home,
        // radius=100} gives "name = ?,radius = ?," with params [Home, 100]. If setting a field
        // throws, the error is only printed and the column is still added to the UPDATE.
        values.forEach { (k, v) ->
            val vStr = if (v != null) v.javaClass.kotlin.simpleName else "None"
            "k = ${k}, v = $v $vStr"
            try {
                // vertices comes in as a string, so it is parsed into Vertices instead of going
                // through setFieldValue.
                if (k == "vertices") {
                    val vertices = Vertices.parse(v as? String)
                    safezone.vertices = vertices
                } else {
                    safezone.setFieldValue(k, v)
                }
            } catch (e: Exception) {
                "e = ${e.message} ${e.javaClass.canonicalName}"
                e.printStackTrace()
            }
            updateString.append("${k} = ?,")
            params.add(v)
        }
        // Removes the trailing comma, so values must hold at least one entry.
        updateString.deleteCharAt(updateString.length - 1)
        return Observable.fromCallable {
            val sql =
                "UPDATE safezone SET ${updateString} WHERE uid = ? AND sid = ?"
            // uid and sid follow the SET values so they bind, in order, to the two WHERE
            // placeholders, giving [Home, 100, user.id, sid].
            val mixParams = params.toTypedArray().plus(user.id).plus(safezone.sid)
            val query = SimpleSQLiteQuery(
                sql, mixParams
            )
            userDao.updateSafeZone(query, user, safezone, values)
            true
        }.subscribeOnIo()
    }

    override fun saveInviteeSafeZones(
        user: UserRecord,
        oid: Long,
        records: List<InviteeSafeZoneRecord>
    ): Observable<Boolean> {
        // The in-memory map updates at once, and the DAO write waits until subscription.
        user.setOidSafeZoneMap(oid, records)
        return Observable.fromCallable {
            userDao.saveInviteeSafeZones(oid, records)
            true
        }.subscribeOnIo()
    }

    override fun querySafeZonesByUser(user: UserRecord, oid: Long): Nothing {
        throw NotImplements.create()
    }

    override fun updateInviteeSafeZoneLocation(
        user: UserRecord,
        safeZone: InviteeSafeZoneRecord,
        location: String,
        lang: String
    ): Observable<Boolean> {
        // The record is updated before subscription, and the database row only when the Observable
        // runs.
        safeZone.location = location
        safeZone.locationLang = lang
        return Observable.fromCallable {
            userDao.updateInviteeSafeZoneLocation(safeZone.sid, location, lang)
            true
        }.subscribeOnIo()
    }
}
