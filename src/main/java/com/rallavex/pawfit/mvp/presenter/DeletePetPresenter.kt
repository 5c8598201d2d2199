/*
 * Deletes the pet whose id was fixed at construction, on behalf of the current app user, and shows
 * a loading dialog while the request runs.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.DeletePetContract
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class DeletePetPresenter(
    private val view: DeletePetContract.IView,
    private val petId:Long,
    private val petDataRepository: PetDataRepository
) : DeletePetContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun deletePet() {
        // The dialog opens before the request starts, and both the success and the failure handler
        // close it before reporting, so it never stays open once the request finishes.
        view.showLoadingDialog(null, getString2(R.string.msg_requesting))
        val user = AppUser.getUser()
        add(user.let { petDataRepository.deletePet(it,petId) }
            .observeOnMainThread().subscribe({
                view.dismissLoadingDialog()
                // The view tells the two outcomes apart by these string tags. On failure, the
                // message comes from the throwable through getErrorMessage.
                view.showSuccess("DeletePetSuccess", null)
            }, {
                view.dismissLoadingDialog()
                view.showFail("DeletePetFail", it.getErrorMessage())
            }))
    }

}
