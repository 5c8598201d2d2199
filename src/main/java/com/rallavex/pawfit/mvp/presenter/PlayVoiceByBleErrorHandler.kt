/*
 * Completion handler for playing a voice command over bluetooth. It always clears the pet's
 * voice-requesting flag first. A non-null throwable leads to presenter.playVoice with the same
 * pet, audio and state, while null shows success on the view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class PlayVoiceByBleErrorHandler(
    private val pet: BasePetRecord,
    private val presenter: TrackerLocationPresenter,
    private val audio: AudioData,
    private val state: RequestActiveState
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        pet.isVoiceRequesting = false
        if (it != null) {
            presenter.playVoice(pet, audio, state)
        } else {
            presenter.view.showSuccess("startFunctionSuccess")
        }
    }
}
