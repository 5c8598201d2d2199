/*
 * Runs three safe-zone actions for the current user through PetDataRepository and reports the
 * per-pet outcome to the view. Each action shows a loading dialog, subscribes on the main thread
 * and receives a map from pet id to Boolean. Pets in user.pets whose entry is false are collected,
 * and a missing or true entry counts as success. An empty list leads to a success callback;
 * otherwise the dialog is dismissed and the failing pets are passed on. Errors only dismiss the
 * dialog and print the stack trace, and every subscription is added to the delegated disposable
 * set.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.SafeZoneEnableContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class PetSafeZoneEnablePresenter(
    private val view: SafeZoneEnableContract.IView,
    private val petDataRepository: PetDataRepository,
    private val safeZoneDataRepository: SafeZoneDataRepository,
) : SafeZoneEnableContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun enableSafeZone(safeZone: SafeZoneRecord, position: Int) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val user = AppUser.currentUser()
        // Deleting passes true as the last argument; disableSafeZone makes the same call with
        // false.
        val disposable = petDataRepository.disablePetsSafeZone(user, safeZone.sid, true)
            .observeOnMainThread()
            .subscribe({
                // Collect the pets whose result came back as false
                val disablePets = ArrayList<PetRecord>()
                for (pet in user.pets) {
                    // Example: with user.pets holding pids 1, 2 and 3 and a result of {1=true,
                    // 2=false}, only pet 2 is collected. Pet 3 has no entry, so get is null and
                    // that pet is skipped.
                    val get = it[pet.pid]
                    if (get != null && !get) {
                        disablePets.add(pet)
                    }
                }
                if (disablePets.isEmpty()) {
                    // The presenter leaves the loading dialog open in this branch. The view
                    // receives the zone together with the position this method was called with.
                    view.showEnablePosition(safeZone, position)
                } else {
                    view.dismissLoadingDialog()
                    view.showEnableFailPets(safeZone, disablePets)
                }
            }) {
                view.dismissLoadingDialog()
                it.printStackTrace()
            }
        add(disposable)

    }

    /**
     * Calls enablePetsSafeZone, which takes no flag. Failures go to showEnablePets instead of the
     * showEnableFailPets used by enableSafeZone.
     */
    override fun confirmSafeZone(safeZone: SafeZoneRecord) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val user = AppUser.currentUser()
        val disposable = petDataRepository.enablePetsSafeZone(user, safeZone.sid)
            .observeOnMainThread()
            .subscribe({
                // Collect the pets whose result came back as false
                val disablePets = ArrayList<PetRecord>()
                // Same rule as enableSafeZone: only pets of the current user whose pid maps to
                // false are collected.
                for (pet in user.pets) {
                    val get = it[pet.pid]
                    if (get != null && !get) {
                        disablePets.add(pet)
                    }
                }
                if (disablePets.isEmpty()) {
                    view.showEnableSuccess(safeZone)
                } else {
                    view.dismissLoadingDialog()
                    view.showEnablePets(safeZone, disablePets)
                }
            }) {
                // The view gets no failure callback here, so the only visible effect of an error
                // is the closed dialog.
                view.dismissLoadingDialog()
                it.printStackTrace()
            }
        add(disposable)
    }

    /**
     * Unlike enableSafeZone, the call passes false and an empty failure list goes to
     * showEnableSuccess.
     */
    override fun disableSafeZone(safeZone: SafeZoneRecord) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val user = AppUser.currentUser()
        val disposable = petDataRepository.disablePetsSafeZone(user, safeZone.sid, false)
            .observeOnMainThread()
            .subscribe({
                // Collect the pets whose result came back as false
                val disablePets = ArrayList<PetRecord>()
                for (pet in user.pets) {
                    // Map entries for pids outside user.pets are never looked at.
                    val get = it[pet.pid]
                    if (get != null && !get) {
                        disablePets.add(pet)
                    }
                }
                if (disablePets.isEmpty()) {
                    view.showEnableSuccess(safeZone)
                } else {
                    view.dismissLoadingDialog()
                    view.showDisablePets(safeZone, disablePets)
                }
            }) {
                view.dismissLoadingDialog()
                it.printStackTrace()
            }
        add(disposable)

    }

}
