/*
 * Sends a pet's wifi and location pairs to the server as indexed form fields, then maps the
 * converted response back to the same pairs through ConstantWifis. The request is subscribed on
 * the io scheduler and retried before its responses are converted.
 */
package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

import io.reactivex.Observable
import io.reactivex.ObservableSource

private class UpdateHomeWifisRequest(
    private val petRecord: PetRecord,
    private val source: PetRemoteDataSource,
    private val userRecord: UserRecord,
) : (List<Pair<WifiInfo, DeviceLocation>>) -> ObservableSource<out List<Pair<WifiInfo, DeviceLocation>>> {
    override fun invoke(wifis: List<Pair<WifiInfo, DeviceLocation>>): ObservableSource<out List<Pair<WifiInfo, DeviceLocation>>> {
        // An empty list makes no network call and emits an empty list at once.
        if (wifis.isEmpty()) {
            return Observable.just(emptyList())
        }

        // Keys follow wifis[i].mac, wifis[i].latitude and wifis[i].longitude, so two pairs give
        // seven entries including pet.
        val map = HashMap<String, String>()
        map["pet"] = petRecord.pid.toString()

        wifis.forEachIndexed { index, p ->
            val wifi = p.first
            val location = p.second
            map["wifis[$index].mac"] = wifi.mac
            map["wifis[$index].latitude"] = location.latitude.toString()
            map["wifis[$index].longitude"] = location.longitude.toString()
        }

        return source.petApi
            .updateHomeWifiCoordinates(
                "1",
                "1",
                userRecord.uid,
                userRecord.sid,
                map
            )
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map(ConstantWifis(wifis))
    }
}
