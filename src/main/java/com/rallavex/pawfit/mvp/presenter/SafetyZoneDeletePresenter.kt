/*
 * Deletes a safe zone in two steps through two repositories. PetDataRepository first takes the
 * zone off the user's pets, then SafeZoneDataRepository removes the zone itself. Both steps sit in
 * one chain behind a loading dialog. The view hears the result keyed by the zone's sid: success,
 * the list of pets that failed, or an error message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.SafetyZoneDeleteContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import io.reactivex.Observable

/**
 * The zone is first taken off every pet; only when all pets let go of it is the zone itself
 * deleted. Pets that could not be changed are reported and the zone stays.
 */
class SafetyZoneDeletePresenter(
    private val view: SafetyZoneDeleteContract.IView,
    private val safeZoneDataRepository: SafeZoneDataRepository,
    private val petDataRepository: PetDataRepository
) : SafetyZoneDeleteContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun deleteSafetyZone(zone: SafeZoneRecord) {
        val user = getCurrentUserRecord()
        val sid = zone.sid
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        // The emitted map goes from pet id to whether that pet let go of the zone. The true
        // argument is passed as it stands.
        petDataRepository.disablePetsSafeZone(user, sid, true)
            .flatMap<List<PetRecord>> { results ->
                val failPets = results.filterValues { !it }.keys
                    .mapNotNull { pid -> user.getPetsById(pid) as? PetRecord }
                // Example: results {1: true, 2: false} give the pet with id 2, so the zone is kept
                // and showDeleteZoneFailPets lists that pet. A failed id with no PetRecord for the
                // user is dropped. If that leaves the list empty, the zone is deleted.
                if (failPets.isNotEmpty()) {
                    Observable.just(failPets)
                } else {
                    // A false from deleteSafeZone is turned into an exception carrying the
                    // error_send_request text, so it reaches showDeleteZoneError. True emits an
                    // empty list, which the subscriber reads as success.
                    safeZoneDataRepository.deleteSafeZone(user, zone).map { deleted ->
                        if (!deleted) throw IllegalStateException(getString2(R.string.error_send_request))
                        emptyList<PetRecord>()
                    }
                }
            }
            .observeOnMainThread()
            .subscribe({ failPets ->
                view.dismissLoadingDialog()
                if (failPets.isEmpty()) {
                    view.showDeleteZoneSuccess(sid)
                } else {
                    view.showDeleteZoneFailPets(sid, failPets)
                }
            }, {
                view.dismissLoadingDialog()
                view.showDeleteZoneError(sid, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
