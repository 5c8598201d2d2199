/*
 * Builds the network request for a live-track switch. It records the requested Light or Speaker
 * action, then returns the repository's start or stop observable for the user, pet and switch. Its
 * input p1 is ignored, so it can be chained after any upstream step.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.jsonbean.FuncRequestAction
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.holder.FuncActionRecorder
import io.reactivex.ObservableSource

private class ChangeLiveTrackSwitchRequest(
    private val liveTrackSwitch: LiveTrackSwitch,
    private val pet: BasePetRecord,
    private val enable: Boolean,
    private val presenter: TrackerLocationPresenter,
    private val user: UserRecord
) : Function1<Any?, ObservableSource<out JsonResponse<Void>>> {
    override fun invoke(p1: Any?): ObservableSource<out JsonResponse<Void>> {
        // This call uses the three-argument create, while the success and failure handlers pass
        // true or false as a fourth argument; switches that are neither light nor speaker record
        // nothing.
        if (liveTrackSwitch.isLight) {
            FuncActionRecorder.record(
                FuncRequestAction.create(
                    pet.identity, enable, "Light"
                )
            )
        } else if (liveTrackSwitch.isSpeaker) {
            FuncActionRecorder.record(
                FuncRequestAction.create(
                    pet.identity, enable, "Speaker"
                )
            )
        }
        // Turning on goes through startLiveTrack, turning off through stopLiveTrack.
        return if (enable) {
            presenter.getTrackDataRepository().startLiveTrack(user, pet, liveTrackSwitch)
        } else {
            presenter.getTrackDataRepository().stopLiveTrack(user, pet, liveTrackSwitch)
        }
    }
}
