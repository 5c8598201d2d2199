/*
 * Deletes one safety zone for the current user inside a single suspendRequest. The zone is first
 * disabled on the user's pets, and the zone and its voices are deleted only when no failing pet is
 * found. The outcome goes to exactly one of three events, each keyed by the zone's sid: deleted,
 * failed with the error, or failedPets with the pets that kept the zone.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.NeoSafetyZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.rx2.awaitSingle
import kotlinx.coroutines.launch

/**
 * Deletes a safety zone. The zone is first taken off every pet; pets that could not be changed
 * are reported and the zone stays. Otherwise the zone and its voices are deleted.
 */
class NeoSafetyZoneDeleteViewModel(
    private val safeZoneDataRepository: SafeZoneDataRepository,
    private val petDataRepository: PetDataRepository,
    private val neoSafetyZoneDataRepository: NeoSafetyZoneDataRepository
) : ViewModel() {

    /**
     * Every event carries the sid so the screen can tell which zone an outcome belongs to.
     */
    private val deleted = NoLiveData<Long?>()
    private val failed = NoLiveData<Pair<Long?, Throwable>>()
    private val failedPets = NoLiveData<Pair<Long?, MutableList<PetRecord>>>()

    fun deletedEvent(): NoLiveData<Long?> = deleted

    fun failedEvent(): NoLiveData<Pair<Long?, Throwable>> = failed

    fun failedPetsEvent(): NoLiveData<Pair<Long?, MutableList<PetRecord>>> = failedPets

    fun delete(zone: SafeZoneRecord) {
        val user = getCurrentUserRecord()
        val sid = zone.sid
        viewModelScope.launch {
            val response = suspendRequest(0) {
                // The results map pet ids to a success flag, and the false entries are kept. For
                // example, {1: true, 2: false} leaves only pet 2, which is looked up on the user.
                // A pet the user no longer has, or one that is not a PetRecord, is dropped from
                // the list.
                val results = petDataRepository.disablePetsSafeZone(user, sid, true).awaitSingle()
                val pets = results.filterValues { !it }.keys
                    .mapNotNullTo(mutableListOf()) { pid -> user.getPetsById(pid) as? PetRecord }
                if (pets.isEmpty()) {
                    // A false result from deleteSafeZone is turned into an exception, so it
                    // reaches the failed event in the same way as a request error.
                    if (!safeZoneDataRepository.deleteSafeZone(user, zone).awaitSingle()) {
                        throw RuntimeException(R.string.error_send_request.getString2())
                    }
                    neoSafetyZoneDataRepository.deleteSafetyZoneVoiceBySafetyZoneId(user, sid)
                }
                // An empty list means the zone was deleted, and a non-empty list means nothing was
                // deleted.
                pets
            }
            when {
                response is HttpResponse.Error -> failed.setNoLiveValue(sid to response.error)
                (response as HttpResponse.Content).value.isEmpty() -> deleted.setNoLiveValue(sid)
                else -> failedPets.setNoLiveValue(sid to response.value)
            }
        }
    }
}
