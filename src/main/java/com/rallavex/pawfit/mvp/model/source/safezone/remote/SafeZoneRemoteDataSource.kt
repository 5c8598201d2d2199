/*
 * Serves safe-zone data from a remote API for the SafeZoneDataSource contract. Each network call
 * sends the user's uid and sid, subscribes on the IO scheduler, retries with retryTimes and
 * unwraps the reply with convertResponses before mapping it. Reads turn the payload into room
 * records through converters, and deletes and updates reduce the reply to its success flag. Adds
 * and updates flatten wifi lists into indexed parameter keys next to the other zone fields.
 */
package com.rallavex.pawfit.mvp.model.source.safezone.remote

import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.util.ReflectInfoParser
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.isSameWifiInfoList
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.convert.InviteeSafeZoneConverter
import com.rallavex.pawfit.mvp.model.convert.SafeZoneConverter
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataSource
import io.reactivex.Observable

class SafeZoneRemoteDataSource(
    private val safeZoneApi: SafeZoneApi
) : SafeZoneDataSource {

    override fun updateInviteeSafeZoneLocation(
        user: UserRecord,
        safeZone: InviteeSafeZoneRecord,
        location: String,
        lang: String,
    ): Nothing {
        notImplement()
    }

    fun saveSafeZones(user: UserRecord, records: List<SafeZoneRecord>): Nothing {
        notImplement()
    }

    override fun cacheSafeZones(user: UserRecord, records: List<SafeZoneRecord>) {
        saveSafeZones(user, records)
    }

    override fun querySafeZones(user: UserRecord): Observable<List<SafeZoneRecord>> {
        // The converter runs only after convertResponses has unwrapped the reply, so it sees just
        // the data payload and builds records bound to this user.
        return safeZoneApi.listSafeZones("1", "1", user.uid, user.sid)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                SafeZoneConverter(user).toRecords(it.data)
            }
    }

    override fun saveInviteeSafeZones(
        user: UserRecord,
        oid: Long,
        records: List<InviteeSafeZoneRecord>,
    ): Nothing {
        notImplement()
    }


    override fun querySafeZonesByUser(
        user: UserRecord,
        oid: Long
    ): Observable<List<InviteeSafeZoneRecord>> {
        return safeZoneApi.listSafeZonesByUser("1", "1", user.uid, user.sid, oid)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                // The oid goes into the converter as well as the request, so each returned invitee
                // record carries the user it was listed for.
                InviteeSafeZoneConverter(
                    user = user,
                    oid = oid,
                ).toRecords(it.data)
            }
    }

    override fun deleteSafeZone(
        user: UserRecord,
        safezone: SafeZoneRecord,
    ): Observable<Boolean> {
        return safeZoneApi.deleteSafeZone(
            "1",
            "1",
            user.uid,
            user.sid,
            safezone.sid,
        )
            .subscribeOnIo().retryTimes()
            .convertResponses()
            .map {
                // Callers get only the reply's success flag, not any echoed zone data.
                it.isSuccess
            }
    }

    override fun addSafeZones(
        user: UserRecord,
        request: SafeZoneRequest,
        wifis: List<WifiInfo>?,
    ): Observable<SafeZoneRecord> {
        val param = request.toParamMap()
        // A null list adds no wifi keys. Each entry becomes indexed keys, so two networks give
        // wifis[0].mac and wifis[1].mac, each with its own ssid key.
        wifis?.forEachIndexed { index, item ->
            param["wifis[${index}].mac"] = item.mac
            // A missing ssid is sent as an empty string, so every entry still has an ssid key.
            param["wifis[${index}].ssid"] = item.ssid ?: ""
            val latLng = item.latLng
            // Latitude and longitude keys are added only for entries that have a location, so an
            // entry without one sends just mac and ssid.
            if (latLng != null) {
                param["wifis[${index}].latitude"] = latLng.latitudeValue
                param["wifis[${index}].longitude"] = latLng.longitudeValue
            }
        }
        return safeZoneApi.addSafeZone(
            "1",
            "1",
            user.uid,
            user.sid,
            param,
        )
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map {
                // Only sid comes from the server reply. The other fields are copied from the
                // request, so the record matches what was sent rather than what the server stored.
                SafeZoneRecord().also { record ->
                    record.sid = it.data.sid
                    // This uses user.id, not the uid that was sent to the API.
                    record.uid = user.id
                    record.tenantId = user.userSettingRecord.tenantId
                    record.projectId = user.userSettingRecord.projectId
                    record.longitude = request.longitude
                    record.latitude = request.latitude
                    record.radius = request.radius
                    record.enable = request.enable
                    record.name = request.name
                    record.type = request.type
                    record.icon = request.icon
                    record.shape = request.shape
                    // The vertices travel as a string in the request and are parsed back into a
                    // Vertices value here.
                    record.vertices = Vertices.parse(request.vertices)
                }
            }
    }

    override fun updateSafeZone(
        user: UserRecord,
        safezone: SafeZoneRecord,
        values: HashMap<String, Any?>,
        wifis: List<WifiInfo>?,
        toRemote: Boolean,
    ): Observable<Boolean> {
        // Fields without a remote name map to "" and are dropped, and so are null values, which the
        // query map cannot send
        val param = HashMap<String, Any>()
        values.forEach { (key, value) ->
            val name = ReflectInfoParser.getRemoteFieldName(safezone, key) ?: ""
            if (name.isNotEmpty() && value != null) {
                param[name] = value
            }
        }
        // A null list leaves the zone's wifis untouched, and a list equal to the stored one adds
        // no wifi keys.
        if (wifis != null  && !wifis.isSameWifiInfoList(safezone.wifis)) {
            if (wifis.isEmpty()) {
                // An empty list still puts a single empty wifis[0] key in the request, so changing
                // to no networks is sent rather than skipped.
                param["wifis[0]"] = ""
            } else {
                // The key layout is the same as in addSafeZones: mac, an ssid that falls back to
                // an empty string, and a location only when present.
                wifis.forEachIndexed { index, item ->
                    param["wifis[${index}].mac"] = item.mac
                    param["wifis[${index}].ssid"] = item.ssid ?: ""
                    val latLng = item.latLng
                    if (latLng != null) {
                        param["wifis[${index}].latitude"] = latLng.latitudeValue
                        param["wifis[${index}].longitude"] = latLng.longitudeValue
                    }
                }
            }
        }
        return safeZoneApi.updateSafeZone(
            "1",
            "1",
            user.uid,
            user.sid,
            safezone.sid,
            param,
        ).subscribeOnIo().retryTimes()
            .convertResponses()
            .map {
                // As with delete, the result is just the success flag of the unwrapped reply.
                it.isSuccess
            }
    }
}
