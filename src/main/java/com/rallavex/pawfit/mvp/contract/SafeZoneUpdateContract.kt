/*
 * Declares updating a SafeZoneRecord with a String-keyed map of values. The success and failure
 * callbacks both take the record and a map of the same type, so the view receives the values for
 * either outcome.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafeZoneUpdateContract {

    interface IView : ShowStatusView, ILoadingDialogView {

        fun showUpdateSuccess(record: SafeZoneRecord, values: HashMap<String, Any>)

        fun showUpdateFail(record: SafeZoneRecord, values: HashMap<String, Any>)

    }

    interface Presenter : BaseSimplePresenter {

        /**
         * With Any as the value type, the map accepts any non-null value but no null values.
         */
        fun updateSafeZone(safeZone: SafeZoneRecord, values: HashMap<String, Any>)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val safeZoneUpdateSuccessTag = "SafeZoneUpdateSuccess"
        const val safeZoneUpdateFailTag = "SafeZoneUpdateFail"

    }

}
