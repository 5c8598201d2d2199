/*
 * Declares refreshing the users of an invited pet from its PetRecord. The view only inherits
 * status display, and the two constants name query success and failure.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface PetInviteeContract {
    interface Presenter :BaseSimplePresenter{
        /**
         * 在用邀请的宠物时刷新宠物的用户
         */
        fun queryPetInvitee(pet: PetRecord)
    }

    interface IView :ShowStatusView{
    }

    interface View: BaseSimpleView<Presenter>,IView

    companion object {
        const val queryPetInviteeSuccess = "QueryPetInviteeSuccess"

        const val queryPetInviteeFail = "QueryPetInviteeFail"
    }
}
