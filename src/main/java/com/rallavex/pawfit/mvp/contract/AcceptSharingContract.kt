/*
 * Declares the contract for accepting a shared pet: the presenter takes the pet, the invitee's
 * name and id and a token, and the view reports status and shows a loading dialog.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface AcceptSharingContract {

    companion object{
        /**
         * These two distinct strings name the success and failure outcomes of accepting a share.
         */
        const val SHARING_SUCCESS="AcceptSharingPetSuccess"

        const val SHARING_FAIL="AcceptSharingPetFail"
    }

    interface Presenter:BaseSimplePresenter{

        fun acceptSharing(pet: PetRecord,inviteeName:String,inviteeId:Long,token:String)

    }

    interface IView:ShowStatusView,ILoadingDialogView

    interface View:BaseSimpleView<Presenter>,IView
}
