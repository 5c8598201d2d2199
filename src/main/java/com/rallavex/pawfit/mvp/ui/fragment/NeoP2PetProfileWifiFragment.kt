/*
 * Lets the user pick home Wi-Fi networks for an existing pet's profile and then advances the
 * profile flow. Pet data, tracker tag, temporary tracker info and Next/Back navigation are all
 * forwarded to a NeoProfileBindSettingHolder, which is attached in onAttach and released in
 * onDetach. When Next is pressed and hasTracker3() holds, the selected list is compared with the
 * pet's stored homeWifis. An unchanged list only needs the confirmation before moving on. A
 * changed list is saved through homeWifiViewModel behind a loading dialog, and onHomeWifiSet then
 * moves the flow on.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSameWifiDataList
import com.rallavex.pawfit.mvp.holder.INeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoProfileBindSettingHolder
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

@StabilityInferred(parameters = 0)
class NeoP2PetProfileWifiFragment : BaseP2BindWifiFragment(), INeoProfileBindSettingHolder,
    IPetRegisterFragmentCallback {

    companion object {
        @JvmStatic
        fun newInstance() = NeoP2PetProfileWifiFragment()
    }

    /**
     * Every interface member below forwards to this holder, so the only state this fragment holds
     * itself is the loading dialog holder.
     */
    private val holder = NeoProfileBindSettingHolder()

    /**
     * Lazy, so the LoadingDialogHolder is built from act2 on the first loading call rather than
     * when the fragment is constructed.
     */
    private val dialogHolder by lazy {
        LoadingDialogHolder(act2)
    }

    override fun attach(context: Context) {
        holder.attach(context)
    }

    override fun getHolder(): INeoProfileBindSettingHolder {
        return holder.getHolder()
    }

    override val pet: PetRecord
        get() = holder.getPetRecord()

    override fun getPetRecord(): PetRecord = holder.getPetRecord()

    override fun hasTracker2(): Boolean = holder.hasTracker2()

    override fun setNextEnabled(isEnable: Boolean) {
        holder.setNextEnabled(isEnable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        // The holder is released before the base class detaches, which reverses onAttach, where
        // the holder is attached after super.
        release()
        super.onDetach()
    }

    override fun onNextClick() {
        holder.onNextClick()
    }

    override fun release() {
        holder.release()
    }

    override fun onBackClick() {
        holder.onBackClick()
    }

    override fun clearWifiState() {
        // Runs just before a save starts. It shows the loading dialog and disables Next and
        // Refresh so the user cannot start a second save or leave mid-request. finishLoading
        // reverses all three steps.
        dialogHolder.showLoadingDialog()
        setNextEnabled(false)
        setRefreshEnabled(false)
    }

    override fun finishLoading() {
        dialogHolder.hideLoadingDialog()
        setNextEnabled(true)
        setRefreshEnabled(true)
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override var bindTrackerTag: BindTrackerTag?
        get() = holder.bindTrackerTag
        set(tag) {
            holder.bindTrackerTag = tag
        }

    override var tempTrackerInfo: TempTrackerInfo?
        get() = holder.tempTrackerInfo
        set(value) {
            holder.tempTrackerInfo = value
        }

    override fun onHomeWifiSet() {
        // The base handling runs first, then the flow advances. On the save path, the step
        // therefore changes only after setHomeWifi reports back here.
        super.onHomeWifiSet()
        onNextClick()
    }

    override fun onRegisterNext() {
        // The Wi-Fi list is checked only when hasTracker3() is true. Otherwise Next goes straight
        // to the holder.
        if (hasTracker3()) {
            val selectedWifiList = selectedWifiAdapter.data
            val originalList = pet.homeWifis
            // When the stored list and the selection match, for example stored [A, B] and selected
            // [A, B], nothing is saved and the confirmation simply proceeds. If the selection is
            // [A], the else branch saves it.
            if (originalList.isSameWifiDataList(selectedWifiList)) {
                val availableWifiList = availableWifiAdapter.data
                showWarningDialog(
                    selectedWifiList,
                    availableWifiList,
                    this::onNextClick
                )
            } else {
                val availableWifiList = availableWifiAdapter.data
                showWarningDialog(
                    selectedWifiList,
                    availableWifiList
                ) {
                    // Loading starts before the request, and the scan locations from the
                    // available-list adapter are sent along with the selection.
                    clearWifiState()
                    homeWifiViewModel.setHomeWifi(
                        pet,
                        selectedWifiList,
                        availableWifiAdapter.scanLocations
                    )
                }
            }
        } else {
            onNextClick()
        }
    }

    private fun showWarningDialog(
        selectedWifi: List<Any>,
        scanWifi: List<Any>,
        onPositiveCall: () -> Unit
    ) {
        // There are three cases. If both lists are empty, a single-button skip notice is shown. If
        // nothing is selected but networks were scanned, a yes/no question naming the pet is
        // shown. Otherwise the callback runs at once with no dialog. No negative listener is set,
        // so only the positive button runs the callback.
        if (selectedWifi.isEmpty() && scanWifi.isEmpty()) {
            AppInfoDialogFragment.Builder()
                .setContentRes(R.string.content_empty_wifi_skip)
                .setPositiveRes(R.string.OK)
                .setSignalMode(true)
                .setPositiveListener {
                    onPositiveCall.invoke()
                }
                .build2()
                .showDialog(childFragmentManager)
        } else if (selectedWifi.isEmpty()) {
            AppInfoDialogFragment.Builder()
                .setTitleRes(R.string.title_tips)
                .setContent(
                    String.format(
                        getString2(R.string.content_wifi_is_not_setting),
                        pet.name
                    )
                )
                .setPositiveRes(R.string.choice_yes)
                .setNegativeRes(R.string.choice_no)
                .setPositiveListener {
                    onPositiveCall.invoke()
                }
                .build2()
                .showDialog(childFragmentManager)
        } else {
            onPositiveCall.invoke()
        }
    }

    override fun onCleanup() {
        // The dialog holder is destroyed before the base cleanup runs.
        dialogHolder.destroy()
        super.onCleanup()
    }

}
