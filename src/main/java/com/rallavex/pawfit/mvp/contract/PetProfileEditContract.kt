/*
 * Declares editing a pet's profile with a HashMap of field values. The toRemote parameter defaults
 * to true, so callers that omit it ask for a server update. The view combines status display with
 * a loading dialog, and the constants name update success and failure.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PetProfileEditContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * 更新宠物信息,如果toRemote,会直接更新到服务器
         */
        fun updatePetProfile(
            pet: PetRecord,
            values: HashMap<String, Any>,
            toRemote: Boolean = true
        )
    }

    interface IView : ShowStatusView, ILoadingDialogView {
        /**
         * Both callbacks have empty default bodies, so views that ignore per-update results need
         * not override them. The values parameter has the same map type the presenter takes.
         */
        fun onUpdateResult(values: HashMap<String, Any>, isSuccess: Boolean, errorMsg: String?) {

        }
        fun onUpdateFinished(){

        }
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val updateSuccess = "UpdateSuccess"

        const val updateFail = "UpdateFail"
    }
}
