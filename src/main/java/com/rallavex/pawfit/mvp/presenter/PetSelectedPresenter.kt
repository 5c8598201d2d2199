/*
 * Saves the user's pet choice and pet ordering through the user repository, with no view feedback.
 * Both methods do nothing when AppUser has no current user.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.PetSelectedContract
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

class PetSelectedPresenter(
    private val view: PetSelectedContract.IView,
    userDataRepository: UserDataRepository
) : PetSelectedContract.Presenter, IDisposables by IDisposablesImpl() {
    private val userDataRepository: UserDataRepository

    init {
        this.userDataRepository = userDataRepository
    }

    /**
     * Stores pet as the current pet id for the user, without checking here that the id belongs to
     * one of the user's pets.
     */
    override fun selectPet(pet: Long) {
        val user: UserRecord? = AppUser.getUser()
        user?: return
        userDataRepository.saveCurrentPetId(user, pet)
    }

    override fun selectPets(pidList: List<Long>) {
        val user: UserRecord? = AppUser.getUser()
        user?: return
        userDataRepository.savePetSortList(user, pidList)
    }
}
