/*
 * Applies a finished voice request. It always clears isVoiceRequesting and ignores the Boolean
 * result. When enabling, it marks the pet as voice-waiting and applies the result for function
 * type 5; when disabling, it shows the tracker active status from requestState. Both paths show
 * startFunctionSuccess.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.setVoiceWaiting
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

private class PlayVoiceResult(
    private val pet: BasePetRecord,
    private val enable: Boolean,
    private val presenter: TrackerLocationPresenter,
    private val requestState: RequestActiveState?
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        pet.isVoiceRequesting = false
        if (enable) {
            pet.setVoiceWaiting(true)
            presenter.applyFunctionResult(pet, 5, true, true)
            presenter.getView().showSuccess("startFunctionSuccess")
        } else {
            presenter.getView().showSuccess("startFunctionSuccess")
            requestState?.getTrackerActiveStatus()?.apply {
                presenter.getView().showActiveStatus(this)
            }
        }
    }
}
