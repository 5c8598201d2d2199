/*
 * Sends a pet's upper and lower temperature limits to the tracker repository for the current user.
 * It reports "RequestSuccess" or "RequestFail" to the view on the main thread, and the
 * subscription is passed to add.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.TemperatureSettingContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class TemperatureSettingPresenter(private val view: TemperatureSettingContract.IView, private val trackDataRepository: TrackDataRepository) : TemperatureSettingContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun setTemperatureRange(pet: PetRecord, upper: Int, lower: Int) {
        // The `!!` throws a NullPointerException right here when the pet has no tracker, before
        // any request exists. That error never reaches the showFail callback. Upper goes before
        // lower, matching this method's own parameter order.
        trackDataRepository.updateTemperatureThreshold(AppUser.currentUser(),pet.pid,pet.tracker?.tid!!,upper,lower)
            .observeOnMainThread()
            .subscribe({
                view.showSuccess("RequestSuccess")
            },{
                view.showFail("RequestFail",it.getErrorMessage())
            }).also { add(it) }
    }

}
