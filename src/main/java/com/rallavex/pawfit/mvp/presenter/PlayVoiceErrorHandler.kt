package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class PlayVoiceErrorHandler(
    private val pet: BasePetRecord,
    private val presenter: TrackerLocationPresenter,
    private val user: UserRecord
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppLog.errorWithTag("TrackerFunctionsTag", AppLog.getStackTraceString2(it))
        // isVoiceRequesting is cleared on every failure, before either branch runs.
        pet.isVoiceRequesting = false
        val action = PlayVoiceErrorCallback(it, pet, presenter)
        // error code 132 or an older tracker: report the error directly, otherwise check the live state first
        if (it.errorCode == 132 || !pet.isTR3OrAbove()) {
            action()
        } else {
            // On TR3 or newer trackers, ask the live checker for the last played audio; action
            // goes to PlayVoiceRetryCallback instead of running here.
            presenter.liveCheckerHolder.requestPawfitVoice(
                user,
                pet,
                pet.lastPlayingAudioId.toInt(),
                PlayVoiceRetryCallback(action)
            )

        }
    }
}

private class PlayVoiceRetryCallback(
    private val callback: () -> Unit
) : (Throwable?) -> Unit {

    /**
     * A null error is ignored. Any other error runs the callback, which does not receive it.
     */
    override fun invoke(error: Throwable?) {
        if (error != null) {
            callback()
        }
    }
}
