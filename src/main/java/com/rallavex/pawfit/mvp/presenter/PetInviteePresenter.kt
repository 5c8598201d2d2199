/*
 * Fetches the invitees of a pet for the current user, then saves them with the pet through
 * PetDataRepository. The save runs inside flatMap for each fetched list, so success is shown only
 * after the save emits. An error from either the fetch or the save shows queryPetInviteeFail with
 * its message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.PetInviteeContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository

class PetInviteePresenter(
    private val view: PetInviteeContract.IView,
    private val petDataRepository: PetDataRepository
) : PetInviteeContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The invitees fetched for the pet are stored with it before success is reported.
     */
    override fun queryPetInvitee(pet: PetRecord) {
        val user = getCurrentUserRecord()
        petDataRepository.getInviteeOfPet(user, pet)
            .flatMap { invitees -> petDataRepository.saveInviteesOfPet(pet, invitees) }
            .observeOnMainThread()
            .subscribe({
                // The value from the save is not used; its emission alone triggers success.
                view.showSuccess(PetInviteeContract.queryPetInviteeSuccess)
            }, {
                view.showFail(PetInviteeContract.queryPetInviteeFail, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
