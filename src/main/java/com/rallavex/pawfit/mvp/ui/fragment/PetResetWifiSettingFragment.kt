package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.ResetTrackerDataActivity
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import io.reactivex.Observable

/**
 * A simple [Fragment] subclass.
 * Use the [PetResetWifiSettingFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PetResetWifiSettingFragment : PetProfileWifiSettingFragment(), StepFinishCallback {
    private val lastPetSetting: LastPetSettingRecord
        get() = (getBaseActivity() as LastPetSettingProvider).provideLastPetSetting()
    private val loadingDialog: ILoadingDialogView by lazy {
        LoadingDialogView(getBaseActivity())
    }
    private var homeWifi: String? = PetRecord.EMPTY_WIFI
    private val dialogCompose = DialogCompose()

    override val petRecord: PetRecord
        get() = (getBaseActivity() as? PetRecordProvider)?.getPetRecord()!!

    override fun createSaveObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            //wifi没有修改,或者都不存在的时候表示都没有弹出校验
            if (homeWifi == petRecord.getHomeWifiAddress() || (PetRecord.isWifiEmpty(homeWifi) && PetRecord.isWifiEmpty(petRecord.getHomeWifiAddress())) ) {
                it.onNext(true)
                it.onComplete()
            } else {
                // The reset uses the wifi saved in the last pet setting. An empty address resets
                // with null wifi data.
                val wifiData: WifiData? = if(PetRecord.isWifiEmpty(lastPetSetting.homeWifiAddress)) null else WifiData().also { data ->
                    data.setAddress(lastPetSetting.homeWifiAddress)
                    data.setSsid(lastPetSetting.ssid)
                }
                resetWifi(
                    wifiData
                )
            }
        }
    }

    override fun onFinishReset() {
        // Matching the pet's home wifi makes a later save take the no-change branch and skip
        // another reset.
        homeWifi = petRecord.getHomeWifiAddress()
        dialogCompose.remove(loadingDialog.hideLoading())
        (getBaseActivity() as? ResetTrackerDataActivity)?.onWifiReset()
    }

    override fun showLoading() {
        // The dialog is tracked in dialogCompose so onDestroyView can clear it if the reset never
        // finishes.
        dialogCompose.add(loadingDialog.showLoading(getString2(R.string.msg_requesting),null))
    }

    override fun getCurrentHomeWifi(): String? {
        return lastPetSetting.homeWifiAddress
    }

    override fun getCurrentSsid(): String? {
        return lastPetSetting.ssid
    }

    override fun onDestroyView() {
        dialogCompose.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment PetResetWifiSettingFragment.
         */

        @JvmStatic
        fun newInstance() = PetResetWifiSettingFragment()
    }
}
