/*
 * Reports a failed voice request to the view. It shows the pet error, then a stopFunctionFail
 * message: the error_voice_remove string for error code 132, or the error's own message otherwise.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.translate.EnglishLanguage

internal class PlayVoiceErrorCallback(
    private val error: Throwable,
    private val pet: BasePetRecord,
    private val presenter: TrackerLocationPresenter
) : () -> Unit {

    override fun invoke() {
        // Error code 132 gets its own message, with the pet's name in English
        var error133: String? = null
        if (error.errorCode == 132) {
            error133 = if (getCurrentLanguage() is EnglishLanguage) {
                // format fills in the pet's name only for English; other languages show the string
                // unformatted.
                getString2(R.string.error_voice_remove).format(pet.name)
            } else {
                getString2(R.string.error_voice_remove)
            }
        }
        presenter.view.showPetError(pet, error)
        presenter.view.showFail("stopFunctionFail", error133 ?: error.toErrorMessage())
    }
}
