/*
 * Declares enabling or disabling a safety zone for one pet. Both presenter methods take the
 * PetRecord and the SafeZoneRecord, while the view callbacks report only the isOpen flag and the
 * zone sid, plus a nullable error message on the error path.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafetyZoneToggleContract {

    interface IView : ILoadingDialogView {

        fun showToggleSuccess(isOpen: Boolean, sid: Long)

        fun showToggleError(isOpen: Boolean, sid: Long, err: String?)

    }

    interface Presenter : BaseSimplePresenter {

        fun enableSafetyZoneForPet(pet: PetRecord, zone: SafeZoneRecord)

        fun disableSafetyZoneForPet(pet: PetRecord, zone: SafeZoneRecord)
    }

    interface View : BaseSimpleView<Presenter>, IView

}
