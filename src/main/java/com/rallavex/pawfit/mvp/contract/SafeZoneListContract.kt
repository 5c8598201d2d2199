/*
 * Declares loading safe zones for display. loadSafeZones returns nothing while getSafeZones
 * returns a nullable list directly, and showSafeZones also accepts null, so both sides must handle
 * a missing list.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafeZoneListContract {

    interface IView : ShowStatusView, ILoadingDialogView {

        fun showSafeZones(data: List<SafeZoneRecord>?)

    }

    interface Presenter : BaseSimplePresenter {

        fun loadSafeZones()

        fun getSafeZones(): List<SafeZoneRecord>?

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object

}
