/*
 * Declares loading a pet by pid and refreshing an existing BasePetRecord. Each reports through a
 * callback instead of view methods, and loadPet passes a nullable PetRecord and a nullable
 * Throwable that the caller must check. The view only adds the loading dialog.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PetRefreshContract {
    interface Presenter : BaseSimplePresenter {

        /**
         * 加载宠物信息
         */
        fun loadPet(pid: Long, callback: (PetRecord?, Throwable?) -> Unit)

        /**
         * 刷新宠物信息
         */
        fun refreshPet(pet: BasePetRecord, callback: (Throwable?) -> Unit)
    }

    interface IView : ILoadingDialogView

    interface View : BaseSimpleView<Presenter>,IView
}
