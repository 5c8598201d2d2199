/*
 * Copies a WalkPetStatData snapshot into extras.stat field by field. When asked to, it also
 * replaces extras.location with the last reported position.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkExtras
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetStatData
import kotlin.math.min

class WalkPetStatToRecordConverter {

    fun updateStat(extras: WalkExtras, data: WalkPetStatData, convertLocation: Boolean){
        extras.stat.let {stat->
            stat.distance = data.distance
            stat.avgPace = data.avgPace
            stat.initialSteps = data.initialSteps
            stat.steps = data.steps
            // Clamps the start to the present. A startTime later than now becomes the current
            // millis, and earlier values pass through unchanged.
            stat.startTime = min(data.startTime, System.currentTimeMillis())
            stat.updateTime = data.updateTime
            stat.petName = data.petName
            stat.birthday = data.birthday
            stat.icon = data.icon
            stat.weight = data.weight
            // status is only forced to "STOPPED". When data.started is true, the existing status
            // is left untouched.
            if (!data.started){
                stat.status = "STOPPED"
            }
            stat.sharing = data.sharing
            stat.started = data.started
            stat.lastLat = data.lastLat
            stat.lastLng = data.lastLng
            stat.accuracy = data.accuracy

            if (convertLocation){
                val latLng = ILatLng(data.lastLat, data.lastLng)
                // extras.location is replaced only when the flag is set, updateTime is non-zero
                // and the coordinates pass isValid(). Otherwise the previous location stays.
                if (data.updateTime != 0L && latLng.isValid()){
                    extras.location = LocationData(
                        latLng,
                        data.accuracy,
                        data.updateTime
                    )
                }
            }
        }
    }
}
