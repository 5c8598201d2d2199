/*
 * Resets a pet's base temperature bounds as a step of a flow, starting the inherited temperature
 * settings from the last saved pet setting fetched through act2. The starting upper and lower
 * values are read lazily once and then cached. The finish observable completes at once when
 * upperIndex is 1 and lowerIndex is 0; otherwise it calls saveSettings. A showSuccess with the
 * "UpdateSuccess" tag finishes act2.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import io.reactivex.Observable

/**
 * 重置基础温度
 */
@Deprecated("不需要恢复旧配置，使用ProfileBindSettingActivity")
class PetResetBaseTemperatureFragment : TemperatureSettingFragment(), StepFinishCallback {

    companion object {

        @JvmStatic
        fun newInstance() = PetResetBaseTemperatureFragment()

    }

    /**
     * lazy caches the first read, so later changes to the last setting do not move the starting
     * value.
     */
    private val initUpperTempTemperature: Int by lazy {
        lastPetSetting.upperTemp
    }

    private val initLowerTemperature: Int by lazy {
        lastPetSetting.lowerTemp
    }


    override fun showSuccess(tag: String, msg: String?) {
        super.showSuccess(tag, msg)

        // Only this tag finishes act2; every other tag is only passed to super.
        if (tag == "UpdateSuccess") {
            //更新成功
            act2.finish()
        }
    }

    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create {
            // Any other index pair is treated as changed and saved.
            if (upperIndex == 1 && lowerIndex == 0) {
                it.onNext(true)
                it.onComplete()
            } else {
                saveSettings()
            }
        }
    }


    private val lastPetSetting: LastPetSettingRecord
        get() = (act2 as LastPetSettingProvider).getLastPetSetting()


    override val pet: PetRecord
        get() = (act2 as? PetRecordProvider)?.getPetRecord()!!

    override val initLowerTemp: Int
        get() = initLowerTemperature

    override val initUpperTemp: Int
        get() = initUpperTempTemperature

    override val petId: Long
        get() = pet.pid
}
