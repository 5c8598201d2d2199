/*
 * Maps JSON walk beans into Room record objects: a walk, its per-pet entries and each pet's map
 * markers. A walk is converted by convertWalk or convertWalkWithPets. Each pet entry then goes
 * through convertSelectedPet, and its markers go through convertMarkersForPet, so the entry's id
 * is pushed down onto every marker it owns. convertWalkWithPets also splits pet entries by whether
 * their status is STARTED, and it attaches the supplied pets that match a started entry. The class
 * holds no state, so its methods can be called in any order.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkData
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.jsonbean.WalkSelectedPet
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkSelectedPetRecord

/**
 * Converts walk data beans into Room records.
 */
class PawfitWalkDataToRecordConverter {
    /**
     * Matches the exact, case-sensitive string STARTED, so any other status, including null,
     * counts as not started.
     */
    private fun isStarted(record: WalkSelectedPetRecord): Boolean {
        return record.status == "STARTED"
    }

    fun convertWalkList(list: List<PawfitWalkData>?): List<PawfitWalkRecord> {
        if (list == null) return emptyList()
        return list.map { convertWalk(it) }
    }


    /**
     * No pet id is passed here, so each marker keeps its own selectedPetId from the bean.
     */
    fun convertMarkers(list: List<WalkMarkerData>?): List<WalkMarkerRecord> {
        return convertMarkersForPet(list)
    }

    fun convertMarkersForPet(
        list: List<WalkMarkerData>?,
        selectedPetId: Long? = null
    ): List<WalkMarkerRecord> {
        if (list == null) return emptyList()
        return list.map { convertMarkerForPet(it, selectedPetId) }
    }

    fun convertMarker(data: WalkMarkerData): WalkMarkerRecord {
        return convertMarkerForPet(data)
    }

    /**
     * When petId is given it overrides the bean's selectedPetId, and with null the bean's value is
     * kept.
     */
    fun convertMarkerForPet(data: WalkMarkerData, petId: Long? = null): WalkMarkerRecord {
        return WalkMarkerRecord().apply {
            id = data.id
            time = data.time
            lat = data.lat
            lng = data.lng
            icon = data.icon
            content = data.content
            // A type string that names no enum constant makes valueOf throw, and the marker then
            // falls back to PHOTO.
            type = try {
                PawfitWalkMarkerType.valueOf(data.type)
            } catch (error: Exception) {
                PawfitWalkMarkerType.PHOTO
            }
            selectedPetId = petId ?: data.selectedPetId
        }
    }

    fun convertWalk(data: PawfitWalkData): PawfitWalkRecord {
        return PawfitWalkRecord().apply {
            id = data.id
            uid = data.uid
            startTime = data.startTime
            endTime = data.endTime
            // A null status is stored as an empty string.
            status = data.status ?: ""
            distance = data.distance
            pace = data.pace

            // This path leaves pets empty, and only convertWalkWithPets fills it.
            pets = ArrayList<IWalkPet>()
            walkSelectedPet =
                data.pets?.let {
                    it.map { selectPet -> convertSelectedPet(selectPet) }
                } ?: ArrayList()
        }
    }


    fun convertWalkWithPets(data: PawfitWalkData, selectedPets: List<IWalkPet>): PawfitWalkRecord {
        return PawfitWalkRecord().apply {
            id = data.id
            uid = data.uid
            startTime = data.startTime
            endTime = data.endTime
            status = data.status ?: ""
            distance = data.distance
            pace = data.pace
            // A missing pet list yields no entries, so both lists below come out empty.
            val source = data.pets?.map { selectPet -> convertSelectedPet(selectPet) }  ?: emptyList()
            // Pets whose walk did not start are kept apart from the selected ones
            walkFailPets =  source.filter { !isStarted(it)  }
            walkSelectedPet  = source.filter {  isStarted(it)   }
            val pets = mutableListOf<IWalkPet>()
            // Started entries are indexed by pid, and if two share a pid the later one wins.
            val dbMap = walkSelectedPet.associateBy { it.pid }
            // A supplied pet is kept only if a started entry has its pid. For example, supplied
            // pids 1 and 2 with started pids 2 and 3 keep just pet 2. The matching entry's id and
            // markers are copied into that pet's walkExtras.
            selectedPets.forEach { petFromCloud ->
                dbMap[petFromCloud.pid]?.run {
                    petFromCloud.walkExtras.selectedPetId = id
                    petFromCloud.walkExtras.setNewMarkers(markers)
                    pets.add(petFromCloud)
                }

            }
            this.pets = pets
        }
    }

    fun convertSelectedPet(walkSelectedPet: WalkSelectedPet): WalkSelectedPetRecord {
        return WalkSelectedPetRecord().apply {
            category = walkSelectedPet.category ?: ""
            deviceId = walkSelectedPet.deviceId ?: ""
            useMobile = walkSelectedPet.isUseMobile
            pid = walkSelectedPet.pid
            id = walkSelectedPet.id
            // Markers take this entry's id as their selectedPetId, so id has to be set before this
            // line.
            markers = convertMarkersForPet(walkSelectedPet.markers, id)
            distance = walkSelectedPet.distance
            status = walkSelectedPet.status
            steps = walkSelectedPet.steps
            avgPace = walkSelectedPet.avgPace
            name = walkSelectedPet.name
            weight = walkSelectedPet.weight
            birthday = walkSelectedPet.birthday
            image = walkSelectedPet.image
            startTime = walkSelectedPet.startTime
            endTime = walkSelectedPet.endTime
            message = walkSelectedPet.message ?: ""
            // Sets every marker's selectedPetId to id, whatever convertMarkerForPet chose.
            markers.forEach {
                it.selectedPetId = id
            }
            remark = walkSelectedPet.remark
        }
    }
}
