/*
 * Declares deleting a safe zone by its record, with the view told which list position was deleted
 * or failed. Every member is marked deprecated, so each use produces a compiler warning.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

@Deprecated("")
interface SafeZoneDeleteContract {

    @Deprecated("")
    interface IView : ILoadingDialogView, ShowStatusView {

        fun showDeletedPosition(position: Int)

        fun showDeleteFailedPosition(position: Int)

    }

    @Deprecated("")
    interface Presenter : BaseSimplePresenter {

        /**
         * A default value in an interface method applies to callers, and overriding
         * implementations may not redeclare it. Omitting position passes null.
         */
        fun deleteSafeZone(safeZone: SafeZoneRecord, position: Int? = null)

    }

    @Deprecated("")
    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val deleteSuccessTag = "DeleteSuccess"
        const val deleteFailTag = "DeleteFail"

    }

}
