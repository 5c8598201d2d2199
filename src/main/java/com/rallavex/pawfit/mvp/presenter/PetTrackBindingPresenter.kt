/*
 * Drives a tracker-binding screen for the pet with id pid: online check, bind by identity, unbind,
 * bind-state check and retry. Each method looks the pet up again through pet() from the current
 * user. A pet that has gone missing therefore turns into a fail tag or a null identity instead of
 * a request. Bind and unbind show a loading dialog that both of their handlers dismiss, and bind
 * also has a 60-second timeout reported under its own tag. retryBind depends on bindTracker having
 * stored lastIdentity first.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.PetTrackBindingContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Binds and unbinds the tracker of one pet, given by its id.
 */
class PetTrackBindingPresenter(
    private val view: PetTrackBindingContract.View,
    private val pid: Long,
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository
) : PetTrackBindingContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The identity of the last bind attempt, for retryBind.
     */
    private var lastIdentity: String? = null

    /**
     * Returns null when the user has no pet with pid, or when getPetsById returns something that
     * is not a PetRecord. The as? cast never throws.
     */
    private fun pet(): PetRecord? = getCurrentUserRecord().getPetsById(pid) as? PetRecord

    override fun checkTrackerOnline() {
        val user = getCurrentUserRecord()
        val tracker = pet()?.tracker
        if (tracker == null) {
            view.showFail(PetTrackBindingContract.trackOnlineError)
            return
        }
        // Only isSuccess of the reply is used: true counts as online and false as offline. An
        // error is shown under trackOnlineError with its message.
        trackDataRepository.queryOnlineStatus(user, tracker.tid).map { it.isSuccess }
            .observeOnMainThread()
            .subscribe({ online ->
                if (online) {
                    view.showTrackerOnline()
                    view.showSuccess(PetTrackBindingContract.trackIsOnline)
                } else {
                    view.showFail(PetTrackBindingContract.trackIsOffline)
                }
            }, {
                view.showFail(PetTrackBindingContract.trackOnlineError, it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun bindTracker(identity: String) {
        // The elvis return hands back showFail's Unit. A missing pet therefore shows bindFail
        // without a dialog and without setting lastIdentity.
        val pet = pet() ?: return view.showFail(PetTrackBindingContract.bindFail)
        val user = getCurrentUserRecord()
        // The identity is stored before the request, so retryBind resends it even after a false
        // answer, an error or a timeout.
        lastIdentity = identity
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        // The timeout makes the chain fail with TimeoutException when bindPetIdentity emits
        // nothing within BIND_TIMEOUT_SECONDS.
        petDataRepository.bindPetIdentity(user, pet, identity)
            .timeout(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({ bound ->
                view.dismissLoadingDialog()
                if (bound) {
                    view.showTrackerIdentity(identity)
                    view.showSuccess(PetTrackBindingContract.bindSuccess)
                } else {
                    view.showFail(PetTrackBindingContract.bindFail)
                }
            }, {
                view.dismissLoadingDialog()
                // A timeout gets bindTimeout without a message; any other error gets bindFail with
                // one.
                if (it is TimeoutException) {
                    view.showFail(PetTrackBindingContract.bindTimeout)
                } else {
                    view.showFail(PetTrackBindingContract.bindFail, it.getErrorMessage())
                }
            })
            .also { add(it) }
    }

    override fun unbindTracker() {
        val pet = pet() ?: return view.showFail(PetTrackBindingContract.unbindFail)
        val user = getCurrentUserRecord()
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        petDataRepository.unbindTracker(user, pet)
            .observeOnMainThread()
            .subscribe({ unbound ->
                view.dismissLoadingDialog()
                if (unbound) {
                    // The view's identity is cleared to null after a successful unbind.
                    view.showTrackerIdentity(null)
                    view.showSuccess(PetTrackBindingContract.unbindSuccess)
                } else {
                    view.showFail(PetTrackBindingContract.unbindFail)
                }
            }, {
                view.dismissLoadingDialog()
                view.showFail(PetTrackBindingContract.unbindFail, it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun checkBindState() {
        // The Boolean emitted by savePet decides the display: true shows the pet's stored identity
        // and false shows null. Errors are shown under bindTrackIsOffline.
        val pet = pet() ?: return view.showTrackerIdentity(null)
        val user = getCurrentUserRecord()
        petDataRepository.savePet(user, pet)
            .observeOnMainThread()
            .subscribe({ bound ->
                view.showTrackerIdentity(if (bound) pet.identity else null)
            }, {
                view.showFail(PetTrackBindingContract.bindTrackIsOffline, it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun retryBind() {
        // Does nothing until a bind has got as far as storing an identity.
        lastIdentity?.let { bindTracker(it) }
    }

    companion object {
        /**
         * The number of seconds the bind may wait for the repository before it fails with
         * TimeoutException.
         */
        private const val BIND_TIMEOUT_SECONDS = 60L
    }
}
