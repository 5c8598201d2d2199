/*
 * Declares creating a share token for a PetRecord. The view has no result method of its own, only
 * status and loading-dialog display inherited from its two parents.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface ShareTokenContract {

    interface IView : ShowStatusView, ILoadingDialogView

    interface Presenter : BaseSimplePresenter {

        fun createShareToken(pet: PetRecord)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        /**
         * These are compile-time constants, inlined as string literals wherever they are
         * referenced.
         */
        const val createTokenSuccessTag = "CreateTokenSuccess"
        const val createTokenFailTag = "CreateTokenFail"

    }

}
