/*
 * Declares three argumentless presenter actions and a loading-dialog view that receives each
 * result through showToggle, with a tag, a success flag and optional extra info.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface ToggleContract {
    interface Presenter : BaseSimplePresenter{
        fun switchAMap()

        fun switchGMap()

        fun exportCoord()
    }

    interface IView : ILoadingDialogView{
        /**
         * info defaults to null, so callers may omit it.
         */
        fun showToggle(tag: String, success: Boolean, info: Any? = null)
    }

    interface View : BaseSimpleView<Presenter>,IView

    companion object {
        const val switchAMapEvent = "SwitchAMap"
        const val switchGMapEvent = "SwitchGMap"
        const val exportCoordEvent = "ExportCoord"
    }
}
