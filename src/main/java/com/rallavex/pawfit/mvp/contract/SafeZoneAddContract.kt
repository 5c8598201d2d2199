/*
 * Declares adding a safe zone. The presenter takes a SafeZoneRequest while the view is shown a
 * SafeZoneRecord, so the type going in differs from the type coming back.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafeZoneAddContract {

    interface IView : ShowStatusView, ILoadingDialogView {

        fun showAddedSafeZone(safeZoneRecord: SafeZoneRecord)

    }

    interface Presenter : BaseSimplePresenter {

        fun addSafeZone(request: SafeZoneRequest)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        /**
         * These are const vals in a companion, reachable as
         * SafeZoneAddContract.addSafeZoneSuccessTag without an instance.
         */
        const val addSafeZoneSuccessTag = "AddSafeZoneSuccess"
        const val addSafeZoneFailTag = "AddSafeZoneFail"

    }

}
