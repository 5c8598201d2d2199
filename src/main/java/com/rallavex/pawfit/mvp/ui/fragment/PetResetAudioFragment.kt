/*
 * Restores a pet's voice-prompt switches from the last saved pet settings as one step of a
 * multi-step flow, with the pet record and last settings fetched through act2. createAudioSwitch
 * builds the switches by combining each saved flag with whether the matching data exists. The
 * finish observable completes at once when an upload has started or when the adapter's switches
 * equal the snapshot taken after the last finished update. Otherwise it presses the update button.
 * onUpdateStart and onUpdateFinished set and clear the shared skipped flag around each upload.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import io.reactivex.Observable

/**
 * 重置宠物音频设置
 */
@Deprecated("不需要恢复旧配置，使用ProfileBindSettingActivity")
class PetResetAudioFragment : UploadAudioFragment(), StepFinishCallback {

    //开始上传后置为 true
    private var skipped = false

    /**
     * Snapshot that getFinishObservable compares with the adapter's switches. It starts all off,
     * so until an update finishes, any switch that is on counts as a change.
     */
    private var audioSwitch4 = AudioSwitch(false, false, false, false, false)

    override fun onUpdateStart() {
        skipped = true
    }

    override fun onUpdateFinished() {
        skipped = false
        // Refresh the snapshot from the current user and pet, so that a later finish check treats
        // the uploaded state as unchanged.
        audioSwitch4 = AudioSwitch.fromRecords(user, pet)
    }

    fun logEvent(tag: String, msg: String?) {

    }

    override fun showSuccess(tag: String, msg: String?) {

    }

    companion object {

        @JvmStatic
        fun newInstance() = PetResetAudioFragment()
    }


    //配置未变化或已开始上传时直接完成，否则触发上传
    override fun getFinishObservable(): Observable<Boolean> {

        return Observable.create {
            if (skipped) {
                it.onNext(true)
                it.onComplete()
            } else if (audioSwitch4 == adapter.getAudioSwitch()) {
                it.onNext(true)
                it.onComplete()
            } else {
                // The upload is started only while the button is enabled.
                if (binding.btnUpdate.isButtonEnabled) {
                    binding.btnUpdate.callOnClick()
                }
            }
        }
    }

    override fun createAudioSwitch(): AudioSwitch {
        // Each flag is on only when the last setting enabled it and the needed data exists. For
        // example, isIdphone true but no mobile on user gives contact = false.
        return AudioSwitch(
            petname = lastPetSetting.isIdpet && AudioSwitch.hasPetName(pet),
            username = lastPetSetting.isIdname && AudioSwitch.hasCustomer(user),
            contact = lastPetSetting.isIdphone && AudioSwitch.hasMobile(user),
            address = lastPetSetting.isIdaddress && AudioSwitch.hasAddress(user),
            silence = lastPetSetting.isIdsilence && AudioSwitch.isSilenceSupported(pet)
        )
    }

    private val lastPetSetting: LastPetSettingRecord
        get() = (act2 as LastPetSettingProvider).getLastPetSetting()


    override val pet: PetRecord
        get() = (act2 as? PetRecordProvider)?.getPetRecord()!!
}
