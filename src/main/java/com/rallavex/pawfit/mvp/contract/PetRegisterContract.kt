/*
 * Declares registering a new pet from a PetRegister and setting a pet's photo from a URL string
 * rather than image data. The view combines the loading dialog with status display, and
 * showRegisteredPet receives a PetRecord. The companion holds success and failure keys for
 * registration and for the photo update.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PetRegisterContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * 上传宠物头像
         */
        fun updatePetPhoto(pet: PetRecord, url: String)

        /**
         * 注册宠物
         */
        fun registerPet(petRegister: PetRegister)
    }

    interface IView : ILoadingDialogView, ShowStatusView {

        /**
         * 显示注册宠物后的情况
         */
        fun showRegisteredPet(pet: PetRecord)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val registerPetSuccess = "RegisterPetSuccess"

        const val registerPetFail = "RegisterPetFail"

        const val updatePhotoSuccess = "UpdatePhotoSuccess"

        const val updatePhotoFail = "UpdatePhotoFail"
    }
}
