/*
 * Shows a pet's audio switches in a bottom dialog that hosts an AudioFunctionButton, and passes
 * request-state and refresh calls on to that button. showPet must run first: it binds the pet and
 * click callback, shows the window, sets showing, and may start a one-shot 10-second timer that
 * reveals the voice guide. The refresh methods act only while showing is true. dismiss clears the
 * pet, showing and the timer. A walk-guide flag on App records whether the guide has been dealt
 * with, so later shows skip it.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogAudioPlayerBinding
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.view.functionbutton.AudioFunctionButton
import com.rallavex.pawfit.mvp.ui.view.functionbutton.AudioSwitch
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
class AudioPlayerDialog(context: Context) : Dialog(context, R.style.BottomDialog), IThemeExclude,
    IThemeView {
    val binding: DialogAudioPlayerBinding = DialogAudioPlayerBinding.inflate(layoutInflater)
    /**
     * Set in showPet after show() and cleared in dismiss; it gates the refresh methods and whether
     * the delayed guide may appear.
     */
    var showing = false
    var guideDisposable: Disposable? = null
    var pet: BasePetRecord? = null
        private set
    private val app: App by lazy {
        App.instance
    }

    override fun dismiss() {
        pet = null
        showing = false
        // showing is already false here, so if the guide callback still fires it can only hide the
        // guide, never show it.
        guideDisposable = guideDisposable?.disposeAndNull()
        binding.afb.stopAllAnimations()
        super.dismiss()
    }

    private fun applyDarkTheme() {
        binding.afb.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitleVoice.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvAudioDialogTitle.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_dialog_audio,
                R.drawable.bg_dialog_dark_top_dp_15
            )
        )
        getDarkUtils().tintImage(binding.ivClose, darkColor = getDarkUtils().getImageTint())
    }

    /**
     * Clears the request mark for that record, then redraws the switches, but only while showing.
     */
    fun onAudioChanged(recordId: Long) {
        binding.afb?.unmarkRequesting(recordId)
        refreshAudio()
    }

    fun refreshAudio() {
        if (showing) {
            binding.afb.updateSwitches()
        }
    }

    fun refreshStatus() {
        AppLog.debug("AudioPlayerDialog refreshStatus $showing")
        if (showing) {
            binding.afb.bindAudios()
        }
    }

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * The initial pass is skipped; showPet applies the dark theme itself on every show.
     */
    override fun applyTheme(isInit: Boolean) {
        if (isInit) {
            return
        }
        applyDarkTheme()
        binding.afb.applyTheme(isInit)
    }

    fun hasRequestingAudio(): Boolean {
        return binding.afb?.hasRequestingAudio() ?: false
    }

    fun isRequesting(recordId: Long): Boolean {
        return binding.afb?.isRequesting(recordId) ?: false
    }

    fun markRequesting(recordId: Long) {
        binding.afb?.markRequesting(recordId)
        refreshAudio()
    }

    /**
     * [callback] receives clicks on the audio switches of the function button
     */
    fun showPet(
        pet: BasePetRecord,
        callback: ((AudioFunctionButton, AudioSwitch) -> Unit)? = null
    ) {
        this.pet = pet
        binding.afb.pet = pet
        binding.afb.onFunItemClickListener = callback
        window?.setGravity(Gravity.BOTTOM)
        // Outside taps don't cancel the dialog; flRoot and ivClose clicks are its own ways to
        // close.
        setCanceledOnTouchOutside(false)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind,
        // and clearing FLAG_DIM_BEHIND leaves them undimmed.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        show()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showing = true
        applyDarkTheme()
        binding.flGuide.visibility = View.GONE
        binding.flGuide.findViewById<TextView>(R.id.tv_guide_tip).setText(R.string.tip_voices)
        binding.flRoot.setOnClickListener {
            dismiss()
        }
        // The empty handler consumes taps on the function button, so they don't count as taps on
        // flRoot, which dismisses.
        binding.afb.setOnMultiClick { }
        binding.ivClose.setOnMultiClick {
            dismiss()
        }
        // If any of the current user's pets already has new audios, the guide counts as done and
        // the timer below is not started.
        if (getCurrentUserRecord().pets.any { it.newAudios.size > 0 }) {
            this.app.walkGuideRepository.addPawfitVoiceTip = true
        }
        val addPawfitVoiceTip = getCurrentUserRecord().pets.any { it.newAudios.size > 0 }
        AppLog.debug("app.walkGuideDataRepository.addPawfitVoiceTip = $addPawfitVoiceTip")
        // The guide is offered only for PetRecord pets, and only while the flag is still false.
        if (pet is PetRecord && !this.app.walkGuideRepository.addPawfitVoiceTip) {
            // Emits once after 10 seconds. The audios and showing are then checked again, through
            // observeOnMainThread, because either may have changed in the meantime.
            this.guideDisposable = Observable.just(0)
                .delay(10, TimeUnit.SECONDS)
                .observeOnMainThread()
                .subscribe({
                    val hasVoiceOrSpeaker = getCurrentUserRecord().pets.any {
                        it.newAudios.size > 0
                    }
                    // Both branches set the flag, so the guide appears at most once while the flag
                    // stays true; if the dialog was dismissed and no audios exist, neither branch
                    // runs and the flag stays false.
                    if (hasVoiceOrSpeaker) {
                        this.app.walkGuideRepository.addPawfitVoiceTip = true
                        binding.flGuide.visibility = View.GONE
                    } else if (showing) {
                        this.app.walkGuideRepository.addPawfitVoiceTip = true
                        binding.flGuide.visibility = View.VISIBLE
                    }
                }, {

                })
        }
    }
}
