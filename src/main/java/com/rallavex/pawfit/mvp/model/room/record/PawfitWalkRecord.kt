package com.rallavex.pawfit.mvp.model.room.record

import com.rallavex.pawfit.mvp.model.jsonbean.WalkStatData

/**
 * One walk of the user: its times (ms), status ("WAITING", "STARTED", "STOPPED"), distance (km)
 * and pace, the pets that walk (pets), the server's entries of the pets selected for it
 * (walkSelectedPet) and of those whose walk did not start (walkFailPets).
 */
class PawfitWalkRecord {
    var id: Long = 0
    var uid: Long = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var status: String = ""
    var distance: Double = 0.0
    var pace: Double = 0.0
    var pets: List<IWalkPet> = ArrayList()
    var walkSelectedPet: List<WalkSelectedPetRecord> = ArrayList()
    var walkFailPets: List<WalkSelectedPetRecord> = ArrayList()

    /** How long the walk took (ms). */
    val walkTime: Long
        get() = endTime - startTime

    /** The walk's figures so far: avgDistance is the walking pets' mean distance (km). */
    val walkStat: WalkStatData
        get() = WalkStatData().also { stat ->
            stat.walk = id
            stat.startTime = startTime
            stat.endTime = endTime
            val distances = pets.map { it.walkExtras.stat.distance }
            stat.avgDistance = if (distances.isEmpty()) 0.0 else distances.average()
        }
}
