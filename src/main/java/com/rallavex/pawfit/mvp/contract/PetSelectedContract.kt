/*
 * Declares saving the selected pet id or a list of pet ids. Its IView declares no methods, so a
 * View brings only BaseSimpleView.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface PetSelectedContract {

    interface Presenter : BaseSimplePresenter {
        /**
         * 保存选择的宠物
         */
        fun selectPet(pet: Long)

        /**
         * 保存选择的多只宠物
         */
        fun selectPets(pid: List<Long>)

    }

    interface IView

    interface View : BaseSimpleView<Presenter>, IView
}
