/*
 * Handles a failed live-track switch request. It records the failed Light or Speaker action, rolls
 * back the GPS request time and the presenter's requesting state, then picks what the view shows.
 * A network error not caused by a BleTransmittedException shows the function as pending. Any other
 * error shows the pet error and a start or stop failure message. When turning off, an
 * originalError that is neither a BleTransmittedException nor a pay error code also resets the
 * switch on the view first.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.isPayErrorCode
import com.rallavex.pawfit.mvp.model.exceptions.BleTransmittedException
import com.rallavex.pawfit.mvp.model.jsonbean.FuncRequestAction
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.protocol.RetrofitCreator
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.holder.FuncActionRecorder
import kotlin.jvm.internal.Ref

private class ChangeLiveTrackSwitchFailure(
    private val liveTrackSwitch: LiveTrackSwitch,
    private val pet: BasePetRecord,
    private val enable: Boolean,
    private val requestedGps: Ref.BooleanRef,
    private val presenter: TrackerLocationPresenter,
    private val functionType: Int,
    private val originalError: Throwable?
) : Function1<Throwable, Unit> {
    override fun invoke(failure: Throwable) {
        // Light and speaker switches are recorded with a final false argument, where the success
        // handler passes true; other switches record nothing.
        if (liveTrackSwitch.isLight) {
            FuncActionRecorder.record(
                FuncRequestAction.create(
                    pet.identity,
                    enable,
                    "Light",
                    false
                )
            )
        } else if (liveTrackSwitch.isSpeaker) {
            FuncActionRecorder.record(
                FuncRequestAction.create(
                    pet.identity,
                    enable,
                    "Speaker",
                    false
                )
            )
        }
        // Reset the GPS request time that was set for this request
        if (requestedGps.element) {
            pet.gpsRequestTime = 0L
        }
        // Both presenter calls run on every failure, before any view update.
        presenter.applyRequestingOfType(pet, functionType, false)
        presenter.applyFunctionResult(pet, functionType, enable, false)
        if (originalError != null && originalError !is BleTransmittedException) {
            if (!failure.isPayErrorCode() && !enable) {
                presenter.getView().showFunctionSwitch(pet, functionType, enable)
            }
        }
        if (enable) {
            // Example: enabling with a network error and a null originalError calls
            // showFunctionPending; the same error after a BleTransmittedException calls
            // showPetError and shows startFunctionFail.
            if (RetrofitCreator.isNetworkError(failure) && originalError !is BleTransmittedException) {
                presenter.getView().showFunctionPending(pet, functionType, enable)
            } else {
                presenter.getView().showPetError(pet, failure)
                presenter.getView().showFail(
                    "startFunctionFail",
                    failure.getErrorMessage()
                )
            }
        } else {
            if (RetrofitCreator.isNetworkError(failure) && originalError !is BleTransmittedException) {
                presenter.getView().showFunctionPending(pet, functionType, enable)
            } else {
                presenter.getView().showPetError(pet, failure)
                presenter.getView().showFail(
                    "stopFunctionFail",
                    failure.getErrorMessage()
                )
            }
        }
    }
}
