/*
 * Turns an invitee pet on or off for the current user through the pet repository. It reports the
 * outcome to the view under fixed result keys, and a failure also passes the error's message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.InviteePetEnableContract
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class InviteePetEnablePresenter(
    private val view: InviteePetEnableContract.IView,
    private val petDataRepository: PetDataRepository
) : InviteePetEnableContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun enableInviteePet(pet: InviteePetRecord, isEnable: Boolean) {
        val user = AppUser.getUser()
        val subscription = petDataRepository.setInviteePetEnabled(user, pet, isEnable)
            .observeOnMainThread()
            .subscribe(
                { view.showSuccess("EnableInviteePetSuccess") },
                { t -> view.showFail("EnableInviteePetFail", t.getErrorMessage()) },
            )
        // The subscription is kept in the delegated disposables, which hold every request this
        // presenter starts.
        add(subscription)
    }
}
