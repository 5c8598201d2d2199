/*
 * Sends the pet's TTS audio to its tracker through the repository and reports the outcome to the
 * view on the main thread, keyed by tracker id. Success is reported as onAudioDeleted. Any other
 * error is passed on with its message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.UpdateAudioContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class UpdateAudioPresenter(private val view: UpdateAudioContract.IView, private val trackDataRepository: TrackDataRepository)
    :UpdateAudioContract.Presenter,IDisposables by IDisposablesImpl(){
    override fun updateAudio(pet: PetRecord,isRegister:Boolean) {
        val user =AppUser.getCurrentUser()
        // Throws if the pet has no tracker, before any request is made.
        val tid=pet.tracker!!.tid
        trackDataRepository.transferTTSAudio(user,pet.pid,pet.tracker!!,isRegister)
            .observeOnMainThread()
            .subscribe({
                // tid is captured before the request, so the view gets the id the request was made
                // for.
                view.onAudioDeleted(tid)
            },{
                // Error code 114 is reported without a message and followed by onAudioSaved
                if (it.errorCode == 114) {
                    view.onAudioFailed(tid,null)
                    view.onAudioSaved()
                }else{
                    view.onAudioFailed(tid,it.toErrorMessage())
                }
            }).also { add(it) }
    }

}
