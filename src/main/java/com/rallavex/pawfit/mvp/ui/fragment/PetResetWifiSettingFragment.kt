/*
 * Reuses the pet profile Wi-Fi setting screen as a step of the tracker reset flow, taking its
 * starting address and SSID from the last saved pet setting. When the step finishes, it completes
 * at once if the home Wi-Fi is unchanged or empty on both sides; otherwise it starts a bind
 * through the inherited bindWifi. Two overridden hooks handle the rest. onBeforeWifiBind shows a
 * loading dialog, and onWifiSettingChanged removes it, remembers the new address and tells
 * ResetTrackerDataActivity to move on. DialogCompose tracks the open dialogs so they can all be
 * closed when the view is destroyed.
 */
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
    /**
     * Hard cast: the host activity must implement LastPetSettingProvider, or reading this throws a
     * ClassCastException.
     */
    private val lastPetSetting: LastPetSettingRecord
        get() = (getBaseActivity() as LastPetSettingProvider).getLastPetSetting()
    private val loadingDialog: ILoadingDialogView by lazy {
        LoadingDialogView(getBaseActivity())
    }
    /**
     * Starts as PetRecord.EMPTY_WIFI and is set to the pet's address after each change. A later
     * finish therefore sees equal values and emits true without binding again.
     */
    private var homeWifi: String? = PetRecord.EMPTY_WIFI
    private val dialogCompose = DialogCompose()

    /**
     * Throws a NullPointerException if the host is not a PetRecordProvider or returns a null
     * record.
     */
    override val pet: PetRecord
        get() = (getBaseActivity() as? PetRecordProvider)?.getPetRecord()!!

    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            //wifi没有修改,或者都不存在的时候表示都没有弹出校验
            if (homeWifi == pet.getHomeWifiAddress() || (PetRecord.isWifiEmpty(homeWifi) && PetRecord.isWifiEmpty(pet.getHomeWifiAddress())) ) {
                it.onNext(true)
                it.onComplete()
            } else {
                // An empty saved address yields null WifiData; otherwise both the address and the
                // SSID are copied from the last pet setting.
                val wifiData: WifiData? = if(PetRecord.isWifiEmpty(lastPetSetting.homeWifiAddress)) null else WifiData().also { data ->
                    data.setAddress(lastPetSetting.homeWifiAddress)
                    data.setSsid(lastPetSetting.ssid)
                }
                bindWifi(
                    wifiData
                )
            }
        }
    }

    override fun onWifiSettingChanged() {
        homeWifi = pet.getHomeWifiAddress()
        // Dismisses the loading dialog added in onBeforeWifiBind and drops it from DialogCompose.
        dialogCompose.removeDialog(loadingDialog.dismissLoadingDialog())
        (getBaseActivity() as? ResetTrackerDataActivity)?.goToNext()
    }

    override fun onBeforeWifiBind() {
        dialogCompose.addDialog(loadingDialog.showLoadingDialog(getString2(R.string.msg_requesting),null))
    }

    override val initialWifiAddress: String?
        get() = lastPetSetting.homeWifiAddress

    override val initialSsid: String?
        get() = lastPetSetting.ssid

    override fun onDestroyView() {
        // Closes any dialog still open, such as the loading dialog of a bind that never reported a
        // change.
        dialogCompose.dismissAll()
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
