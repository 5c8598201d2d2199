/*
 * Declares the pet deletion contract; deletePet takes no arguments, so the presenter must already
 * hold the pet to delete, while the view shows status and a loading dialog.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface DeletePetContract {
    companion object{
        /**
         * Distinct status keys for deletion success and failure.
         */
        const val DELETE_SUCCESS="DeletePetSuccess"

        const val DELETE_FAIL="DeletePetFail"
    }

    interface Presenter:BaseSimplePresenter{

        fun deletePet()
    }

    interface IView:ShowStatusView,ILoadingDialogView

    interface View:BaseSimpleView<Presenter>,IView
}
