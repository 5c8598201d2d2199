/*
 * Sends a pet profile update for the current user to PetDataRepository and reports the outcome to
 * the view on the main thread. The repository gets a copy of values, while the caller's own map
 * goes back to the view through onUpdateResult in both the success and the failure callback. The
 * loading dialog is shown and dismissed only when showLoading is true, and it is dismissed in
 * either branch.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class PetProfileEditPresenter(
    private val view: PetProfileEditContract.IView,
    private val petDataRepository: PetDataRepository
) : PetProfileEditContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun updatePetProfile(
        pet: PetRecord,
        values: HashMap<String, Any>,
        showLoading: Boolean
    ) {
        val user = AppUser.currentUser()
        if (showLoading) {
            view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        }
        // Copying values means entries the repository adds to or removes from its map never show
        // up in the map handed to onUpdateResult.
        val disposable = petDataRepository.updatePetProfile(user, pet, HashMap(values), showLoading)
            .observeOnMainThread()
            .subscribe({
                // onUpdateFinished fires only when the update carried an "enable" key and
                // pet.isEnable reads false once the call succeeds. For example, values
                // {"enable"=false} with pet.isEnable false triggers it, but values {"name"=...}
                // never does.
                if (values.containsKey("enable")) {
                    if (!pet.isEnable) {
                        view.onUpdateFinished()
                    }
                }
                view.onUpdateResult(
                    values, true, null
                )
                view.showSuccess(
                    "UpdateSuccess"
                )
                if (showLoading) {
                    view.dismissLoadingDialog()
                }
            }) {
                val message = it.getErrorMessage()
                view.onUpdateResult(values, false, message)
                view.showFail(
                    "UpdateFail",
                    message
                )
                if (showLoading) {
                    view.dismissLoadingDialog()
                }
            }
        add(disposable)
    }

}
