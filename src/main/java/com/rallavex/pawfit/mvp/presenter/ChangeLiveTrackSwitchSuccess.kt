/*
 * Handles a successful live-track switch response. It records the succeeded Light or Speaker
 * action, clears the BLE request flag when a function is turned on, ends the requesting state and
 * shows a start or stop success message. When bleFallback is set, it also applies the function
 * result with originalError. Otherwise, when enabling, it shows the tracker active status from
 * requestState if one is available.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.jsonbean.FuncRequestAction
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.holder.FuncActionRecorder

private class ChangeLiveTrackSwitchSuccess(
    private val liveTrackSwitch: LiveTrackSwitch,
    private val pet: BasePetRecord,
    private val enable: Boolean,
    private val functionType: Int,
    private val presenter: TrackerLocationPresenter,
    private val bleFallback: Boolean,
    private val originalError: Throwable?,
    private val requestState: RequestActiveState?
) : Function1<JsonResponse<Void>, Unit> {
    /**
     * The response is passed on, but onFunctionSuccess never reads it.
     */
    override fun invoke(resp: JsonResponse<Void>) {
        onFunctionSuccess(resp)
    }

    private fun onFunctionSuccess(resp: JsonResponse<Void>) {
        if (liveTrackSwitch.isLight) {
            FuncActionRecorder.record(
                FuncRequestAction.create(
                    pet.identity,
                    enable,
                    "Light",
                    true
                )
            )
        } else if (liveTrackSwitch.isSpeaker) {
            FuncActionRecorder.record(
                FuncRequestAction.create(
                    pet.identity,
                    enable,
                    "Speaker",
                    true
                )
            )
        }
        // Clear the BLE request flags once the network request succeeded
        if (functionType == 2 && enable) {
            // Function type 2 clears requestLightByBle and type 1 clears requestAudioByBle; a null
            // trackerExtras skips the write.
            pet.trackerExtras?.requestLightByBle = false
        }
        if (functionType == 1 && enable) {
            pet.trackerExtras?.requestAudioByBle = false
        }
        presenter.applyRequestingOfType(pet, functionType, false)
        if (bleFallback) {
            presenter.applyFunctionResult(pet, functionType, enable, true, false, originalError)
        }
        if (enable) {
            presenter.getView().showSuccess("startFunctionSuccess")
        } else {
            presenter.getView().showSuccess("stopFunctionSuccess")
        }
        // Example: bleFallback false and enable true shows the active status; turning off or using
        // the BLE fallback never does.
        if (!bleFallback && enable) {
            requestState?.getTrackerActiveStatus()?.apply {
                presenter.getView().showActiveStatus(this)
            }
        }
    }
}
