/*
 * Declares deleting a safety zone given its SafeZoneRecord. Every view callback identifies the
 * zone only by its Long sid and covers one of three cases: success, an error with a nullable
 * message, or failure for a list of pets.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafetyZoneDeleteContract {

    interface IView : ILoadingDialogView {

        fun showDeleteZoneSuccess(sid: Long)

        /**
         * err is nullable, so display code needs a fallback when no message is given.
         */
        fun showDeleteZoneError(sid: Long, err: String?)

        fun showDeleteZoneFailPets(sid: Long, failPets: List<PetRecord>)

    }

    interface Presenter : BaseSimplePresenter {

        fun deleteSafetyZone(zone: SafeZoneRecord)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val deleteZoneSuccessTag = "DeleteZoneSuccess"
        const val deleteZoneFailTag = "DeleteZoneFail"
    }

}
