/*
 * Screen in the pet-profile flow where the user sets home Wi-Fi for a tracker and may bind one.
 * onRegisterNext chooses the path: it either advances, starts binding, or compares the selected
 * Wi-Fi with the pet's stored list and then finishes or saves, sometimes after a warning dialog.
 * The delegated bind-setting holder is attached after super.onAttach and released before
 * super.onDetach. resetUi and hideLoading show or hide a loading dialog while locking or unlocking
 * the next button and the Wi-Fi list.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSameInfoAsP3WifiList
import com.rallavex.pawfit.mvp.holder.INeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import kotlin.jvm.JvmStatic

class NeoP3PetProfileWifiWithBindFragment() : BaseP3SettingWifiWithBindingFragment(),
    IPetRegisterFragmentCallback, INeoProfileBindSettingHolder by NeoProfileBindSettingHolder() {

    private val emptySkipDialog by lazy { }

    private val dialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }

    /**
     * Calls getPetRecord on every access instead of caching the record.
     */
    override val pet: PetRecord
        get() = getPetRecord()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    override fun selectedTrackerInfo(): TempTrackerInfo? {
        return tempTrackerInfo
    }

    override fun onBindSuccess() {
        onNextClick()
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override fun onRegisterNext() {
        // Taken only when hasTracker is false and canConnectWifi() also returns false; with no
        // selected tracker it skips binding.
        if (!(hasTracker || canConnectWifi())) {
            if(selectedTrackerInfo() == null) {
                onNextClick()
            } else {
                callBinding()
            }
        } else {
            val newWifi = selectedWifis
            val oldWifi = pet.homeWifis
            //新旧wifi是否相等，不相等就需要生成新的登记
            val isSame = oldWifi.isSameInfoAsP3WifiList(newWifi)
            if (isSame) {
                // When both lists match and the selection is empty, the warning dialog can still
                // appear even though nothing changed.
                if (newWifi.isNotEmpty()) { checkInitAndFinish(true) }
               else { showWarningDialog(selectedWifis, homeWifiAdapter.data) {
                       checkInitAndFinish(true)
                   }
               }
            } else {
                // When the lists differ, a non-empty selection saves at once, and an empty
                // selection saves only after the dialog's positive button.
                showWarningDialog(selectedWifis, homeWifiAdapter.data) {
                    saveWifiList()
                }
            }
        }

    }

    private fun showWarningDialog(selectedWifi : List<Any>, scanWifi : List<Any>, onPositiveCall : () -> Unit) {
        // There are three cases. If both lists are empty, a one-button notice runs the callback on
        // OK. If only the selection is empty, a yes/no prompt names the pet and runs the callback
        // only on yes. Otherwise the callback runs at once with no dialog.
        if (selectedWifi.isEmpty() && scanWifi.isEmpty()) {
            AppInfoDialogFragment.Builder()
                .setContentRes(R.string.content_empty_wifi_skip)
                .setPositiveRes(R.string.OK)
                .setSignalMode(true)
                .setPositiveListener {
                    onPositiveCall.invoke()
                }
                .build2().showDialog(childFragmentManager)
        } else if (selectedWifi.isEmpty()) {
            AppInfoDialogFragment.Builder()
                .setTitleRes(R.string.title_tips)
                .setContent(String.format(getString2(R.string.content_wifi_is_not_setting), pet.name))
                .setPositiveRes(R.string.choice_yes)
                .setNegativeRes(R.string.choice_no)
                .setPositiveListener {
                    onPositiveCall.invoke()
                }
                .build2().showDialog(childFragmentManager)
        } else {
            onPositiveCall.invoke()
        }
    }

    override fun hideLoading() {
        dialogHolder.hideLoadingDialog()
        setNextEnabled(true)
        setWifiListEnabled(true)
    }

    /**
     * Opposite of hideLoading, and these two calls should be kept in pairs so the controls are not
     * left disabled.
     */
    override fun resetUi() {
        dialogHolder.showLoadingDialog()
        setNextEnabled(false)
        setWifiListEnabled(false)
    }

    companion object {
        @JvmStatic
        fun newInstance(): NeoP3PetProfileWifiWithBindFragment{
            return NeoP3PetProfileWifiWithBindFragment()
        }
    }
}
