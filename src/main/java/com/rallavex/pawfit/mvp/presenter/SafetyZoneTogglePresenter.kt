/*
 * Attaches a safe zone to a pet or detaches it, and reports the outcome to the view. Both methods
 * read the current user and show a loading dialog. They then run the repository calls in an Rx
 * chain and switch back to the main thread. Finally they report success or error, passing the
 * zone's sid and an enabled flag, and dismiss the dialog. Each subscription is registered with the
 * delegated IDisposables.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.SafetyZoneToggleContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable

class SafetyZoneTogglePresenter(
    private val view: SafetyZoneToggleContract.IView,
    private val petDataRepository: PetDataRepository,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : SafetyZoneToggleContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Detaching only removes the zone's sid from the pet; the zone's own enable state is left as
     * it is.
     */
    override fun disableSafetyZoneForPet(pet: PetRecord, zone: SafeZoneRecord) {
        val user = AppUser.getUser()
        view.showLoadingDialog(getString(R.string.msg_requesting), null)
        // Starting from just(0) puts the removeSafeZone call inside flatMap, so the request is
        // made when the chain is subscribed rather than while it is being built.
        Observable
            .just(0)
            .flatMap {
                petDataRepository.removeSafeZone(user, pet, zone.sid)
            }
            .observeOnMainThread()
            .subscribe(
                {
                    // The false flag marks this result as a disable, so the view can tell it apart
                    // from an enable on the same sid.
                    view.showToggleSuccess(false, zone.sid)
                    view.dismissLoadingDialog()
                },
                {
                    view.showToggleError(false, zone.sid, it.getErrorMessage())
                    view.dismissLoadingDialog()
                }
            )
            .also { add(it) }
    }

    override fun enableSafetyZoneForPet(pet: PetRecord, zone: SafeZoneRecord) {
        val user = AppUser.getUser()
        view.showLoadingDialog(getString(R.string.msg_requesting), null)
        // A disabled zone is enabled first before it is attached to the pet
        (if (zone.isEnable)
            Observable.just(0)
        else safeZoneDataRepository.updateSafeZone(
            user,
            zone,
            hashMapOf("enable" to true)
        ))
            .flatMap {
                // This runs only after the enable update (or the immediate just(0)) emits. A
                // failed update therefore reaches the error handler without the zone being
                // attached, and that error still carries true because an enable was requested.
                petDataRepository.addSafeZone(
                    user,
                    pet,
                    zone.sid
                )
            }
            .observeOnMainThread()
            .subscribe(
                {
                    view.showToggleSuccess(true, zone.sid)
                    view.dismissLoadingDialog()
                },
                {
                    view.showToggleError(true, zone.sid, it.getErrorMessage())
                    view.dismissLoadingDialog()
                }
            )
            .also { add(it) }
    }
}
