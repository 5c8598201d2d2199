/*
 * On a successful light switch, marks the tracker extras for BLE light when enabling and shows a
 * start or stop success message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class LightSwitchCallback(
    private val enabled: Boolean,
    private val record: BasePetRecord,
    private val presenter: TrackerLocationPresenter
) :ErrorCallback {
    override fun invoke(p1: Throwable?) {
        // Any non-null error skips everything here, so no flag and no message.
        p1?:run {
            if (enabled) {
                // If trackerExtras is null nothing is flagged, but the message still shows.
                record.trackerExtras?.requestLightByBle = true
                presenter.view.showSuccess("startFunctionSuccess")
            }else{
                presenter.view.showSuccess("stopFunctionSuccess")
            }
        }
    }
}
