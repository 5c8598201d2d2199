/*
 * Presenter that accepts a shared pet through UserDataRepository and reports the result to its
 * view. acceptSharing shows a loading dialog and subscribes to the repository call. On either path
 * it hides the dialog, then calls showSuccess or showFail with the tag "AcceptSharingPetSuccess"
 * or "AcceptSharingPetFail". The subscription is passed to add, which comes from the
 * IDisposablesImpl delegate.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.AcceptSharingContract.IView
import com.rallavex.pawfit.mvp.contract.AcceptSharingContract.Presenter
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

import java.util.concurrent.TimeUnit

class AcceptSharingPresenter(
    private val view: IView,
    private val userDataRepository: UserDataRepository
) : Presenter, IDisposables by IDisposablesImpl() {
    //接受宠物分享
    override fun acceptSharing(pet: PetRecord,inviteeName:String,inviteeId:Long,token: String) {
        val user = AppUser.getUser()
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        // The 300 ms delay holds back the success emission, and observeOnMainThread moves both
        // callbacks to the main thread before they touch the view.
        add(userDataRepository
            .acceptPetSharing(user,token,inviteeId)
            .delay(300, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe(
                {
                    // The dialog is hidden first so the success or failure message is not shown
                    // behind it.
                    view.hideLoadingDialog()
                    view.showSuccess("AcceptSharingPetSuccess")
                },
                {
                    view.hideLoadingDialog()
                    // Only a JsonResponse.Error with code 120 or 122 gets a localized limit
                    // message; any other error, or an error with a null code, falls through to
                    // getErrorMessage.
                    if(it is JsonResponse.Error && (it.code !=null &&(it.code == 120 || it.code == 122))){
                        if(it.code !=null && it.code == 122){
                            // Code 122 fills the format with the literal "20" and the pet name,
                            // while code 120 fills it with inviteeName alone.
                            view.showFail("AcceptSharingPetFail",
                                String.format(getString2(R.string.pet_share_invitee_out_size), "20",pet.name))
                        }else{
                            view.showFail("AcceptSharingPetFail",
                                String.format(getString2(R.string.pet_share_invitee_pet_out_size), inviteeName))
                        }
                    }else{
                        // Non-JsonResponse failures, such as exceptions thrown in the chain, also
                        // end here.
                        view.showFail("AcceptSharingPetFail",it.getErrorMessage())
                    }
                }
            )
        )
    }
}
