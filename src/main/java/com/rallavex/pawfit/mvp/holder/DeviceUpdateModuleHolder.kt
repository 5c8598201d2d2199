/*
 * Update holder for devices that first offers each failure message to PaymentErrorDialogHolder. It
 * uses the activity and pet held by its base class.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.mvp.contract.DeviceUpdateModuleContract
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

@StabilityInferred(parameters = 0)
class DeviceUpdateModuleHolder(
    ctx: BaseSimpleActivity,
    app: App,
    loadingView: ILoadingDialogView,
    shower: DeviceUpdateModuleContract.Shower,
    pidArray: LongArray
) : BaseDeviceUpdateModuleHolder(
    ctx,
    app,
    loadingView,
    shower,
    pidArray
) {
    /**
     * Even when the dialog holder takes the message, the base showFail still runs with the same
     * tag, so its failure handling happens without the text.
     */
    override fun showFail(tag: String, msg: String?) {
        if (PaymentErrorDialogHolder.handleErrorMessage(msg, ctx, listOf(pet))) {
            //PaymentErrorDialogHolder 处理后不再传递 msg
            super.showFail(tag, null)
        } else {
            super.showFail(tag, msg)
        }
    }
}
