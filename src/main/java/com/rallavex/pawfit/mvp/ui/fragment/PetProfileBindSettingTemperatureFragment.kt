package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import com.rallavex.pawfit.mvp.holder.INeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.holder.NeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider

/**
 * The temperature-alert step of the bind settings: a [TemperatureSettingFragment] for the host's
 * pet, starting from the pet's last settings; a saved alert moves on to the next step.
 */
class PetProfileBindSettingTemperatureFragment : TemperatureSettingFragment(),
    INeoProfileBindSettingHolder by NeoProfileBindSettingHolder(), IPetRegisterFragmentCallback {

    companion object {
        @JvmStatic
        fun newInstance(): PetProfileBindSettingTemperatureFragment {
            return PetProfileBindSettingTemperatureFragment()
        }
    }

    private val lastPetSetting: LastPetSettingRecord
        get() = (act2 as LastPetSettingProvider).getLastPetSetting()

    override val pet: PetRecord
        get() = (act2 as PetRecordProvider).getPetRecord()

    override val petId: Long
        get() = pet.pid

    override val initUpperTemp: Int by lazy { lastPetSetting.upperTemp }

    override val initLowerTemp: Int by lazy { lastPetSetting.lowerTemp }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    override fun showSuccess(tag: String, msg: String?) {
        super.showSuccess(tag, msg)
        if (tag == "UpdateSuccess") {
            onNextClick()
        }
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    /**
     * Settings the pet already has go straight on; others are sent to the tracker first.
     */
    override fun onRegisterNext() {
        if (isEditing) {
            saveSettings()
        } else {
            onNextClick()
        }
    }
}
