/*
 * Home Wi-Fi step for the reset-tracker flow. It preloads the networks saved in the last pet
 * setting. When the host calls getFinishObservable, it writes them to the tracker only if they
 * differ from the pet's current home Wi-Fi list. The write goes through the view model, whose
 * tagged success and error events, observed in initView, hide the loading dialog and then either
 * advance the host ResetTrackerDataActivity or show a toast. The loading dialog is created lazily
 * and destroyed in onCleanup.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.isSameInfoAsP3WifiList
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.ResetTrackerDataActivity
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.viewmodel.P3SetHomeWiFiViewModel
import io.reactivex.Observable
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * a [P3ProfileWifiSettingsFragment] for reset tracker data fragment navigation
 */
@Deprecated("不需要恢复旧配置，使用ProfileBindSettingActivity")
class P3ResetHomeWifiFragment : P3ProfileWifiSettingsFragment(), StepFinishCallback {


    companion object {
        @JvmStatic
        fun newInstance(): P3ResetHomeWifiFragment {
            return P3ResetHomeWifiFragment()
        }

    }

    private val wifiEnabled: Boolean = true

    private val lastPetSetting: LastPetSettingRecord
        get() = (act as LastPetSettingProvider).getLastPetSetting()

    private val viewModel: P3SetHomeWiFiViewModel by viewModel()

    /**
     * Lazy, so no dialog exists until first shown or destroyed.
     */
    private val loadingHolder by lazy {
        LoadingDialogHolder(act)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Only the SetWifiListError tag is handled here. Other tagged errors from the view model
        // pass without effect.
        viewModel.tagError.observe(this) {
            val tag = it.tag
            if (tag == "SetWifiListError") {
                loadingHolder.hideLoadingDialog()
                act.showToast(it.throwable.getErrorMessage())
            }
        }
        viewModel.tagSuccess.observe(this) {
            // Tag matching is exact and case-sensitive, so only this tag finishes the step.
            if (it.tag == "SETWifiListSuccess") {
                loadingHolder.hideLoadingDialog()
                finishReset()
            }
        }
    }

    /**
     * Rebuilds the selection from scratch. For a model that isModelTr3OrAbove rejects, the list
     * stays empty.
     */
    override fun loadSelectedWifis() {
        selectedWifis.clear()
        if (TrackerExtras.isModelTr3OrAbove(lastPetSetting.model)) {
            val wifiInfoList = lastPetSetting.allWifis()
            // entries that cannot be converted are skipped
            selectedWifis.addAll(wifiInfoList.mapNotNull {
                try {
                    P3WifiData.fromWifiInfo(it)
                } catch (e: Throwable) {
                    null
                }
            })
        }
    }

    /**
     * Equal lists emit true and complete at once. Otherwise the loading dialog shows and the list
     * is sent with the pet's identity, model, tid and current scan locations. The step then
     * advances through the success observer calling finishReset rather than through this
     * observable.
     */
    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            if (pet.homeWifis.isSameInfoAsP3WifiList(selectedWifis)) {
                it.onNext(true)
                it.onComplete()
            } else {
                loadingHolder.showLoadingDialog()
                viewModel.setWifiList(
                    selectedWifis,
                    pet.identity,
                    pet.deviceModel(),
                    pet.tid,
                    pet,
                    currentScanLocations
                )
            }
        }
    }

    private fun finishReset() {
        (act as? ResetTrackerDataActivity)?.goToNext()
    }

    /**
     * The safe cast gives null when the host is not a PetRecordProvider, and the !! then throws.
     */
    override val pet: PetRecord
        get() = (act as? PetRecordProvider)?.getPetRecord()!!

    /**
     * Destroys the loading dialog before the base cleanup runs.
     */
    override fun onCleanup() {
        loadingHolder.destroy()
        super.onCleanup()
    }
}
