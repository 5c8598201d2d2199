/*
 * Declares loading a pet's latest settings by pid. The view receives a LastPetSettingRecord
 * through showLastSetting and has no status or loading-dialog calls.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord

interface PetLastSettingContract {
    interface  Presenter : BaseSimplePresenter {
        /**
         * 更新宠物最新设置, 有数据就会刷新
         */
        fun loadLastSetting(pid: Long)
    }

    interface IView {
        /**
         * 刷新最新设置
         */
        fun showLastSetting(recard: LastPetSettingRecord)
    }

    interface View : BaseSimpleView<Presenter>, IView
}
