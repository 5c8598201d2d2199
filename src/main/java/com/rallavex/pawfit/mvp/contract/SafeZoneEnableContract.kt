/*
 * Declares enabling, disabling and confirming a SafeZoneRecord. The view has separate callbacks
 * for overall success or failure, for lists of PetRecord that were enabled, disabled or failed,
 * and for a list position. enableSafeZone is the only presenter method that takes a position, and
 * showEnablePosition is the only view callback that receives one.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafeZoneEnableContract {

    interface IView : ILoadingDialogView {

        fun showEnableSuccess(record: SafeZoneRecord)

        fun showEnableFailPets(record: SafeZoneRecord, pets: List<PetRecord>)

        fun showEnablePets(record: SafeZoneRecord, pets: List<PetRecord>)

        fun showEnablePosition(record: SafeZoneRecord, position: Int)

        fun showEnableFail(record: SafeZoneRecord)

        fun showDisablePets(record: SafeZoneRecord, pets: List<PetRecord>)

    }

    interface Presenter : BaseSimplePresenter {

        fun enableSafeZone(safeZone: SafeZoneRecord, position: Int)

        fun disableSafeZone(safeZone: SafeZoneRecord)

        fun confirmSafeZone(safeZone: SafeZoneRecord)

    }

    interface View : BaseSimpleView<Presenter>, IView

}
