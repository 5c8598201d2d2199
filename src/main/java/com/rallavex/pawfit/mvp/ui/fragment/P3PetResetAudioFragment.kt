/*
 * Audio-upload step for the reset-tracker flow, driven by the host activity through
 * StepFinishCallback. The pet comes from the host's PetRecordProvider. The starting switches come
 * from the last pet setting, limited by what the user and pet data support. When audio is ready,
 * the stored switches are snapshotted and the host activity moves to its next step.
 * getFinishObservable later compares that snapshot with the adapter.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.ResetTrackerDataActivity
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import io.reactivex.Observable

/**
 * a [P3UploadAudioFragment] for reset tracker data fragment navigation
 */
@Deprecated("不需要恢复旧配置，使用ProfileBindSettingActivity")
class P3PetResetAudioFragment : P3UploadAudioFragment(), StepFinishCallback {

    companion object {
        @JvmStatic
        fun newInstance(): P3PetResetAudioFragment {
            return P3PetResetAudioFragment()
        }
    }
    /**
     * Baseline set in onAudioReady. It is all false until then, so any switch turned on in the
     * adapter counts as a change.
     */
    private var audioSwitch3 = AudioSwitch(false, false, false, false, false)

    private val lastPetSetting: LastPetSettingRecord
        get() = (act as LastPetSettingProvider).getLastPetSetting()

    private var uploadSuccess = false

    override fun onAudioReady() {
        audioSwitch3 = AudioSwitch.fromRecords(user, pet)
        (act as? ResetTrackerDataActivity)?.goToNext()
    }

    override fun getPid(): Long {
        return pet.pid
    }

    /**
     * The safe cast yields null for a host that is not a PetRecordProvider, and the !! then
     * throws, as it does for a null record.
     */
    override val pet: PetRecord
        get() = (act as? PetRecordProvider)?.getPetRecord()!!

    override fun createAudioSwitch(): AudioSwitch {
        return AudioSwitch(
            lastPetSetting.isIdpet && AudioSwitch.hasPetName(pet),
            lastPetSetting.isIdname && AudioSwitch.hasCustomer(user),
            lastPetSetting.isIdphone && AudioSwitch.hasMobile(user),
            lastPetSetting.isIdaddress && AudioSwitch.hasAddress(user),
            lastPetSetting.isIdsilence && AudioSwitch.isSilenceSupported(pet),
        )
    }

    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            // Equal switches emit true and complete immediately. Otherwise the update button is
            // clicked only if enabled, and this observable emits nothing itself.
            if (audioSwitch3 == adapter.getAudioSwitch()) {
                it.onNext(true)
                it.onComplete()
            } else {
                if (binding.btnUpdate.isButtonEnabled) {
                    binding.btnUpdate.callOnClick()
                }
            }
        }
    }
}
