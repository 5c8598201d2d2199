/*
 * Offers two callback-style operations over the repositories: loading one pet by id and refreshing
 * a pet's location cache. Each reports through its callback, where a null error means success.
 * Each also adds its subscription to the shared disposable set, so dispose() cancels pending
 * calls.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.PetRefreshContract
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.disposables.Disposable

class PetRefreshPresenter(
    private val view: PetRefreshContract.IView,
    private val petRepository: PetDataRepository,
    private val trackRepository: TrackDataRepository
) : PetRefreshContract.Presenter, IDisposables {
    private val disposables = IDisposablesImpl()

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun loadPet(pid: Long, callback: (PetRecord?, Throwable?) -> Unit) {
        val account = AppUser.getUser()
        // On failure the stack trace is printed first, then the callback gets a null pet together
        // with the error.
        val disposable = petRepository.getPet(account, pid).applySchedulers().subscribe({
            callback(it, null)
        }, {
            it.printStackTrace()
            callback(null, it)
        })
        add(disposable)
    }

    override fun refreshPet(pet: BasePetRecord, callback: (Throwable?) -> Unit) {
        val account = AppUser.getUser()
        // Unlike loadPet, no schedulers are applied here, so the callback runs on whichever thread
        // the repository stream emits on.
        val disposable = trackRepository.queryLocationCache(account, pet).subscribe({
            callback(null)
        }, {
            callback(it)
        })
        add(disposable)
    }
}
