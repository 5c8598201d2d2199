/*
 * Uploads, checks and deletes the audio of a pet's tracker through TrackDataRepository, and maps
 * each outcome to the contract's success or fail tag on the view. Every method reads the current
 * user first, and the upload paths find the pet by the tracker's tid. Errors are logged under TAG
 * before the view sees them, and each subscription is registered with add. checkAudioUploaded
 * reuses the same transfer call as uploadAudio, so both report pawfitAudioUploadSuccess.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.supportsHardwareVoice
import com.rallavex.pawfit.mvp.contract.PawfitAudioContract
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import io.reactivex.Observable

class PawfitAudioPresenter(
    private val view: PawfitAudioContract.IView,
    private val trackDataRepository: TrackDataRepository
) : PawfitAudioContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * A tracker without hardware voice gets no request; the view is told the voice is unsupported.
     */
    override fun uploadAudio(trakcer: TrackerRecord, audio: AudioData) {
        val user = getCurrentUserRecord()
        val pet = user.getPetByTid(trakcer.tid)
        // Only a pet that is found and lacks hardware voice stops here. When getPetByTid returns
        // null, the transfer is still sent. The view gets both the unsupported notice and the fail
        // tag.
        if (pet != null && !pet.supportsHardwareVoice()) {
            view.showUnsupportedVoice()
            view.showFail(PawfitAudioContract.unsupportedPawfitVoice)
            return
        }
        trackDataRepository.transferPawfitAudio(user, trakcer, audio)
            .observeOnMainThread()
            .subscribe({
                view.showSuccess(PawfitAudioContract.pawfitAudioUploadSuccess)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                view.showFail(PawfitAudioContract.pawfitAudioUploadFail, it.getErrorMessage())
            })
            .also { add(it) }
    }

    /**
     * Looks the audio up in the pet's list; one that is not there yet is published again.
     * onFinish gets null once the audio is on the tracker, the error otherwise.
     */
    override fun checkAudioUploaded(
        trakcer: TrackerRecord,
        audio: AudioData,
        onFinish: (error: Throwable?) -> Unit
    ) {
        val user = getCurrentUserRecord()
        val pet = user.getPetByTid(trakcer.tid)
        // With no pet for the tid, the audio counts as absent, so it is transferred without a
        // lookup.
        val present: Observable<Boolean> = if (pet == null) {
            Observable.just(false)
        } else {
            trackDataRepository.queryPawfitAudio(user, pet)
                .map { list -> list.any { it.audioId == audio.audioId } }
        }
        // A found audio short-circuits to true with no transfer. Otherwise the transfer's result
        // is replaced by true, so only an error reaches the fail branch. Either way, success is
        // shown before onFinish(null).
        present.flatMap { found ->
            if (found) Observable.just(true)
            else trackDataRepository.transferPawfitAudio(user, trakcer, audio).map { true }
        }
            .observeOnMainThread()
            .subscribe({
                view.showSuccess(PawfitAudioContract.pawfitAudioUploadSuccess)
                onFinish(null)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                view.showFail(PawfitAudioContract.pawfitAudioUploadFail, it.getErrorMessage())
                onFinish(it)
            })
            .also { add(it) }
    }

    /**
     * Unlike uploadAudio, no voice-support check is made before the delete request.
     */
    override fun deleteAudio(trakcer: TrackerRecord, audio: AudioData) {
        val user = getCurrentUserRecord()
        trackDataRepository.deletePawfitAudio(user, trakcer, audio)
            .observeOnMainThread()
            .subscribe({
                view.showSuccess(PawfitAudioContract.pawfitAudioDeleteSuccess)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                view.showFail(PawfitAudioContract.pawfitAudioDeleteFail, it.getErrorMessage())
            })
            .also { add(it) }
    }

    companion object {
        private const val TAG = "PawfitAudioPresenter"
    }
}
