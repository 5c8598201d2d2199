/*
 * Defines the contract for enabling or disabling an invitee pet: one presenter call takes the pet
 * and the target state, and two outcome strings name success and failure.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord

interface InviteePetEnableContract {

    interface IView : ShowStatusView
    interface Presenter : BaseSimplePresenter {
        fun enableInviteePet(pet: InviteePetRecord, isEnable: Boolean)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val enableInviteePetSuccess = "EnableInviteePetSuccess"
        const val enableInviteePetFail = "EnableInviteePetFail"
    }
}
