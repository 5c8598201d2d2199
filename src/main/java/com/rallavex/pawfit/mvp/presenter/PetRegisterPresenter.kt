/*
 * Presenter that updates a pet's photo and registers new pets for the current AppUser, reporting
 * each outcome to the view. Each operation builds an RxJava chain on PetDataRepository, applies
 * schedulers and passes the subscription to add, which comes from the delegated IDisposablesImpl.
 * Registration shows a loading dialog, registers the pet and then fetches it again by its new id
 * before the view is notified.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.PetRegisterContract
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class PetRegisterPresenter(private val view: PetRegisterContract.IView, private val petDataRepository: PetDataRepository) : PetRegisterContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * No loading dialog is shown here; the result goes only to showSuccess or showFail under the
     * photo keys.
     */
    override fun updatePetPhoto(pet: PetRecord, url: String) {
        val user = AppUser.currentUser()
        val subscription = petDataRepository.updatePetPhoto(user, pet, url)
                .applySchedulers()
                .subscribe({ view.showSuccess("UpdatePhotoSuccess", null) },
                        { view.showFail("UpdatePhotoFail", it.toErrorMessage()) })
        add(subscription)
    }

    override fun registerPet(petRegister: PetRegister) {
        val user = AppUser.currentUser()
        // Starts at -1 and is overwritten by doOnNext when the server reply arrives.
        var petId = -1L
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val subscription = petDataRepository.registerPet(user, petRegister)
                .doOnNext {
                    // id assigned by the server to the new pet
                    petId = it.data.petId
                }.mapToData()
                .flatMap {
                    // After mapToData the item is the registration data; the pet is fetched again by
                    // its new id, so the view receives the queried record, not the registration
                    // reply.
                    petDataRepository.getPet(user, it.petId)
                }
                .applySchedulers()
                .subscribe(
                        {
                            // The dialog is closed before the registered pet and the success
                            // message are shown.
                            view.dismissLoadingDialog()
                            view.showRegisteredPet(it)
                            view.showSuccess("RegisterPetSuccess", null)
                        },
                        {
                            // The dialog is also closed on any error, so a failed registration or
                            // lookup does not leave it open.
                            view.dismissLoadingDialog()
                            it.printStackTrace()
                            view.showFail("RegisterPetFail", it.toErrorMessage())
                        }
                )
        add(subscription)
    }

}
