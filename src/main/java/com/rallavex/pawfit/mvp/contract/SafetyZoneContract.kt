/*
 * Declares a single no-argument loadSafetyZone. The view adds no callbacks beyond status and
 * loading-dialog display, and the companion holds success and failure string constants.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface SafetyZoneContract {

    interface IView : ShowStatusView, ILoadingDialogView

    interface Presenter : BaseSimplePresenter {

        fun loadSafetyZone()

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val loadSafetyZoneSuccessTag = "LoadSafetyZoneSuccess"
        const val loadSafetyZoneFailTag = "LoadSafetyZoneFail"

    }

}
