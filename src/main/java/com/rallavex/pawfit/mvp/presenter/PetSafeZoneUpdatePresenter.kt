/*
 * Sends safe-zone changes for a pet through the repository and reports the outcome to the view.
 * Each operation shows a loading dialog, subscribes to the repository call with results delivered
 * on the main thread, dismisses the dialog in both outcomes, and registers the subscription with
 * the delegated IDisposables so it can be released together with the others.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.PetSafeZoneUpdateContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import java.util.HashSet

/**
 * Gets add() and the rest of IDisposables by delegation to an IDisposablesImpl created for each
 * presenter instance, so every instance holds its own subscriptions.
 */
class PetSafeZoneUpdatePresenter(
    private val view: PetSafeZoneUpdateContract.IView,
    petDataRepository: PetDataRepository
) : PetSafeZoneUpdateContract.Presenter,
    IDisposables by IDisposablesImpl() {
    private val petDataRepository: PetDataRepository

    init {
        this.petDataRepository = petDataRepository
    }

    /**
     * Sends the whole set of safe-zone ids for the pet in one request, and the HashSet means no id
     * appears twice; the tags passed to showSuccess and showFail let the view tell this result
     * apart.
     */
    override fun updateSafeZones(pet: PetRecord, safezones: HashSet<Long>) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        add(
            petDataRepository.updateSafeZone(AppUser.getUser(), pet, safezones)
                .observeOnMainThread()
                .subscribe({
                    view.dismissLoadingDialog()
                    view.showSuccess("SafeZoneUpdateSuccess")
                }) { e: Throwable ->
                    view.dismissLoadingDialog()
                    view.showFail("SafeZoneUpdateFail", e.getErrorMessage())
                }
        )
    }

    /**
     * Both callbacks pass safezoneId back so the view can find the affected zone, and the error
     * value itself is not inspected.
     */
    override fun removeSafeZone(pet: PetRecord, safezoneId: Long) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val subscription = petDataRepository.removeSafeZone(AppUser.getUser(), pet, safezoneId)
            .observeOnMainThread()
            .subscribe({
                view.dismissLoadingDialog()
                view.showSafeZoneUpdate(safezoneId)
            }) {
                view.dismissLoadingDialog()
                view.showSafeZoneRemoved(safezoneId)
            }
        add(subscription)
    }

    /**
     * Calls addSafeZone for one id and reports to the view with the same callbacks as
     * removeSafeZone.
     */
    override fun updateSafeZone(pet: PetRecord, safezoneId: Long) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val subscription = petDataRepository.addSafeZone(AppUser.getUser(), pet, safezoneId)
            .observeOnMainThread()
            .subscribe({
                view.dismissLoadingDialog()
                view.showSafeZoneUpdate(safezoneId)
            }) {
                view.dismissLoadingDialog()
                view.showSafeZoneRemoved(safezoneId)
            }
        add(subscription)
    }
}
