/*
 * Drives binding and unbinding of a pet's tracker. Each method reads the current user record,
 * chains repository Observables, moves the chain onto schedulers with applySchedulers and reports
 * the outcome to the view or to a callback. Each subscription except the one in
 * markTrackerBaseSettingSuccess is kept in the IDisposables store delegated to IDisposablesImpl. A
 * tracker counts as this pet's when the server marks it owned, or when its owner record matches
 * both this user's id and the pet's pid.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.PetTrackerBindingContract
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import io.reactivex.Observable
import io.reactivex.functions.Function

class PetTrackerBindingPresenter(
    private val view: PetTrackerBindingContract.IView,
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository
) :
    PetTrackerBindingContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun unbindTracker(pet: PetRecord, auto: Boolean) {
        // Nothing happens when the pet has no tracker; tid is read up front so showUnbindSuccess
        // gets the id the tracker had when the unbind started.
        pet.tracker?.run {
            val tid = tid
            val disposable = petDataRepository.unbindTracker(getCurrentUserRecord(), pet)
                .applySchedulers()
                .subscribe({
                    view.showUnbindSuccess(tid)
                    // auto only chooses the message key; callUnbindTracker always passes false.
                    if (auto) {
                        view.showSuccess("CallAutoUnbindSuccess")
                    } else {
                        view.showSuccess("CallUnbindSuccess")
                    }
                }, {
                    if (auto) {
                        view.showFail("CallAutoUnbindFail", it.getErrorMessage())
                    } else {
                        view.showFail("CallUnbindFail", it.getErrorMessage())
                    }
                })
            add(disposable)
        }
    }


    override fun queryTrackerType(
        pet: PetRecord,
        identity: String,
        callback: (TrackerType?, Throwable?) -> Unit
    ) {
        val u = getCurrentUserRecord()
        trackDataRepository
            .getTrackerType(u, identity)
            .flatMap {
                if (it.isOwned) {
                    Observable.just(it)
                } else {
                    trackDataRepository.getTrackerOwner(u, identity).map { r ->
                        if (r.userId == u.id && r.petId == pet.pid) {
                            it.isOwned = true
                        }
                        it
                    }
                }
            }
            .applySchedulers()
            .subscribe({ callback(it, null) }, { callback(null, it) })
            .apply {
                add(this)
            }
    }

    override fun bindTracker(pet: PetRecord, identity: String) {
        val u = getCurrentUserRecord()
        // The pet identity must bind before setTrackerBound runs; if either step errors, the view
        // gets only "CallBindFail".
        petDataRepository.bindPetIdentity(u, pet, identity)
            .flatMap { petDataRepository.setTrackerBound(u, pet.pid) }
            .applySchedulers()
            .doOnNext {
                // Runs before the sync-state reset, so a failure there shows "CallBindFail" after
                // showBindSuccess was already shown.
                view.showBindSuccess(it)
            }
            .flatMap { r ->
                petDataRepository.updatePetSyncState(u, pet, false)
                    .firstOrError().toObservable()
                    .applySchedulers()
                    .map { r }
            }
            .subscribe({
                view.showSuccess("CallBindSuccess")
            }, {
                view.showFail("CallBindFail", it.getErrorMessage())
            })
            .apply {
                add(this)
            }
    }

    /**
     * Binds the tracker and hands the callback its type once the server took the bind; a bind the
     * server refused gives (null, null), a failure (null, error).
     */
    override fun bindTrackerWithCallback(
        pet: PetRecord,
        identity: String,
        callback: (type: TrackerType?, error: Throwable?) -> Unit
    ) {
        val u = getCurrentUserRecord()
        trackDataRepository.getTrackerType(u, identity)
            .flatMap { type -> petDataRepository.bindPetIdentity(u, pet, identity).map { type to it } }
            .applySchedulers()
            .subscribe({ (type, bound) -> callback(if (bound) type else null, null) }, { callback(null, it) })
            .apply {
                add(this)
            }
    }

    override fun callBindTracker(pet: PetRecord, identity: String) = bindTracker(pet, identity)

    override fun callUnbindTracker(pet: PetRecord) = unbindTracker(pet, false)

    override fun markTrackerBaseSettingSuccess(pet: PetRecord) {
        val user = getCurrentUserRecord()
        // No schedulers are applied and the subscription is not kept; success and errors are both
        // ignored.
        petDataRepository.updatePetSyncState(user, pet, true)
            .subscribe({

            }, {

            })
    }

    override fun startQueryTrackerPowerByIdentity(pet: PetRecord, identity: String) {
        val u = getCurrentUserRecord()
        // On error code 104, check whether the tracker already belongs to this user and pet; -1 marks that case
        val resume: (Throwable) -> Observable<Long> = {
            if (it !is JsonResponse.Error || it.code != 104) {
                Observable.error(it)
            } else {
                trackDataRepository.getTrackerOwner(u, identity)
                    .onErrorResumeNext(Observable.error(it))
                    .flatMap { r ->
                        if (r.userId == u.id && r.petId == pet.pid) {
                            Observable.just(-1L)
                        } else {
                            Observable.error(it)
                        }
                    }
            }
        }
        trackDataRepository.getTrackerId(u, identity)
            .onErrorResumeNext(Function {
                resume(it)
            })
            .applySchedulers()
            .subscribe({
                // -1L only comes from the 104 path when owner and pet match, meaning already
                // bound; any other value, including a real id, is shown as power.
                if (it == null || it != -1L) {
                    view.showPower(it)
                    view.showSuccess("QueryPowerSendSuccess")
                } else {
                    view.showSuccess("CallBindSuccessAlready")
                }
            }, {
                view.showFail("QueryPowerSendFail", it.getErrorMessage())
            })
            .apply {
                add(this)
            }
    }
}
