/*
 * Declares finding local pets not yet synced to the server and restoring them: checkPetInit
 * checks, and restoreUninitPets restores. The view then receives the PetRestoreResult together
 * with a LinkedList of Long ids named uninitPets.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.PetRestoreResult
import java.util.LinkedList

interface PetInitCheckerContract {
    interface Presenter :BaseSimplePresenter{
        /**
         * 检查本地宠物是否已经同步到服务器
         */
        fun checkPetInit()

        /**
         * 恢复那些没有同步到服务器的宠物
         */
        fun restoreUninitPets()
    }

    interface IView {
        /**
         * 展示恢复宠物结果
         */
        fun showPetsUpdate(petRestoreResult: PetRestoreResult, uninitPets: LinkedList<Long>)
    }

    interface View: BaseSimpleView<Presenter>,IView{

    }
}
