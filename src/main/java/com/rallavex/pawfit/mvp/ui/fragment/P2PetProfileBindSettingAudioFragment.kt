/*
 * Runs the audio step of a pet's bind settings. The switches start from createAudioSwitch, which
 * turns an option on only where the pet's last settings had it and the user or pet data allow it.
 * The host drives the step through onRegisterNext and onRegisterBack. Next moves on when the
 * switches match what was last uploaded, and otherwise presses the update button. After a failed
 * upload, next first shows a dialog, and dismissing it moves on. Each finished upload records its
 * outcome in uploadSuccess and, on success, keeps a snapshot of the switches in audioSwitch2
 * before moving on.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.holder.INeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.holder.NeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

/**
 * The audio step of the bind settings for a tracker older than TR3: an [UploadAudioFragment] for
 * the host's pet, starting from the pet's last settings; a successful upload moves on to the next
 * step.
 */
class P2PetProfileBindSettingAudioFragment : UploadAudioFragment(),
    INeoProfileBindSettingHolder by NeoProfileBindSettingHolder(), IPetRegisterFragmentCallback {

    companion object {
        @JvmStatic
        fun newInstance(): P2PetProfileBindSettingAudioFragment {
            return P2PetProfileBindSettingAudioFragment()
        }
    }

    /**
     * Switches as last uploaded. They stay all off until an upload succeeds, so an all-off
     * selection counts as unchanged and next moves on without uploading.
     */
    private var audioSwitch2: AudioSwitch = AudioSwitch(false, false, false, false, false)

    /**
     * True until an upload fails; the next successful upload sets it back to true.
     */
    private var uploadSuccess = true

    override val pet: PetRecord
        get() = (act as PetRecordProvider).getPetRecord()

    private val lastPetSetting: LastPetSettingRecord
        get() = (act as LastPetSettingProvider).getLastPetSetting()

    private val skipDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setPositiveRes(R.string.choice_ok)
            .setContentRes(R.string.upload_audio_id_next)
            .setSignalMode(true)
            .setDismissListener {
                onNextClick()
            }
            .build2()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    override fun showUploadResult(queryQuota: Boolean, success: Boolean?) {
        super.showUploadResult(queryQuota, success)
        // A null result leaves both fields as they are.
        if (success != null) {
            uploadSuccess = success
            if (success) {
                audioSwitch2 = AudioSwitch.fromRecords(user, pet)
                onNextClick()
            }
        }
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override fun onRegisterNext() {
        if (!uploadSuccess) {
            skipDialog.showDialog(childFragmentManager)
            return
        }
        // Unchanged switches need no upload. Changed ones are sent only if the update button is
        // enabled; otherwise the tap does nothing.
        if (audioSwitch2 == adapter.getAudioSwitch()) {
            onNextClick()
        } else {
            if (binding.btnUpdate.isButtonEnabled) {
                binding.btnUpdate.callOnClick()
            }
        }
    }

    /**
     * Example: the last settings had the phone option on but the user has no mobile number, so the
     * phone switch starts off.
     */
    override fun createAudioSwitch(): AudioSwitch {
        return AudioSwitch(
            lastPetSetting.isIdpet && AudioSwitch.hasPetName(pet),
            lastPetSetting.isIdname && AudioSwitch.hasCustomer(user),
            lastPetSetting.isIdphone && AudioSwitch.hasMobile(user),
            lastPetSetting.isIdaddress && AudioSwitch.hasAddress(user),
            lastPetSetting.isIdsilence && AudioSwitch.isSilenceSupported(pet),
        )
    }
}
