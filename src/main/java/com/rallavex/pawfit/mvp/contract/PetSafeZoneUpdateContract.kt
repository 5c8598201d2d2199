/*
 * Declares attaching a pet to safe zones and removing it from them. Calls either work on one zone
 * id or replace the whole set with a HashSet, so duplicate ids collapse to one before the call.
 * The view has one callback for an added zone and one for a removed zone. Only two status keys,
 * success and failure, are declared for all three operations.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PetSafeZoneUpdateContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * 设置宠物时候在安全区域
         */
        fun updateSafeZone(pet: PetRecord, sid: Long)

        /**
         * 宠物删除安全区域
         */
        fun removeSafeZone(pet: PetRecord, sid: Long)

        /**
         *  宠物更新安全区域
         */
        fun updateSafeZones(pet: PetRecord, safezones: HashSet<Long>)
    }

    interface IView : ILoadingDialogView, ShowStatusView {

        /**
         *  宠物安全区域更新成功后的处理
         */
        fun showSafeZoneUpdate(sid: Long)

        /**
         *  宠物删除安全区域更新成功后的处理
         */
        fun showSafeZoneRemoved(sid: Long)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val safeZoneUpdateSuccess = "SafeZoneUpdateSuccess"

        const val safeZoneUpdateFail = "SafeZoneUpdateFail"
    }
}
