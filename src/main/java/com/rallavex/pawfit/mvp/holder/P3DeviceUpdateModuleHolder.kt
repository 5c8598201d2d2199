package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.mvp.contract.P3DeviceUpdateModuleContract
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

/**
 * P3 firmware update of the pets in pidArray; a subscription error is shown by
 * PaymentErrorDialogHolder instead of as a plain message.
 */
class P3DeviceUpdateModuleHolder(
    ctx: BaseSimpleActivity,
    app: App,
    loadingView: ILoadingDialogView,
    shower: P3DeviceUpdateModuleContract.Shower,
    pidArray: LongArray
) : BaseP3DeviceUpdateModuleHolder(
    ctx,
    app,
    loadingView,
    shower,
    pidArray
) {
    /**
     * If PaymentErrorDialogHolder handles the message for this activity and pet, the base class
     * gets null instead of the text; otherwise the message passes unchanged.
     */
    override fun showFail(tag: String, msg: String?) {
        if (PaymentErrorDialogHolder.handleErrorMessage(msg, ctx, listOf(pet))) {
            super.showFail(tag, null)
        } else {
            super.showFail(tag, msg)
        }
    }
}
