/*
 * Reloads the current user's invitee pets from the pet repository and stores the list on the user
 * object, on the main thread. Callers learn the outcome only through the optional callbacks,
 * because this presenter never calls its view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.InviteePetListContract
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class InviteePetListPresenter(
    private val view: InviteePetListContract.IView,
    private val petDataRepository: PetDataRepository
) : InviteePetListContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun refreshInviteePets(onSuccess: (() -> Unit)?, onFail: ((Throwable) -> Unit)?) {
        val user = AppUser.getUser()
        val subscription = petDataRepository.getInviteePets(user)
            .observeOnMainThread()
            .subscribe(
                { inviteePets ->
                    user.inviteePets = inviteePets
                    // onSuccess runs after the list is stored, so it can read the new
                    // user.inviteePets; a null callback is skipped.
                    onSuccess?.invoke()
                },
                { t -> onFail?.invoke(t) },
            )
        add(subscription)
    }
}
