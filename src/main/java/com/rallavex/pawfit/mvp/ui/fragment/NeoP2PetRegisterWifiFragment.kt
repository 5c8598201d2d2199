/*
 * Lets the user pick home Wi-Fi networks while registering a pet, then advances the registration
 * flow. Pet record, pid, tracker tag, temporary tracker info, bind completion and Next/Back are
 * forwarded to a NeoPetRegisterHolder, which is attached in onAttach and released in onDetach.
 * When Next is pressed and hasTracker3() holds, the selection is compared with the pet's stored
 * homeWifis. A matching list only needs the confirmation dialog before onNextClick. A differing
 * list is saved through homeWifiViewModel while a loading dialog blocks Next and Refresh, and
 * onHomeWifiSet advances once the save completes.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSameWifiDataList
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

@StabilityInferred(parameters = 0)
class NeoP2PetRegisterWifiFragment : BaseP2BindWifiFragment(), INeoPetRegisterHolder,
    IPetRegisterFragmentCallback {

    companion object {
        @JvmStatic
        fun newInstance() = NeoP2PetRegisterWifiFragment()
    }

    /**
     * This holder owns the registration state and navigation. This fragment keeps only the lazily
     * built loading dialog holder itself.
     */
    private val holder = NeoPetRegisterHolder()

    /**
     * Built from act2 on first use, not at construction.
     */
    private val dialogHolder by lazy {
        LoadingDialogHolder(act2)
    }

    private val emtpySkipDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_empty_wifi_skip)
            .setPositiveRes(R.string.OK)
            .setSignalMode(true)
            .setPositiveListener {
                onNextClick()
            }
            .build2()
    }

    override fun attach(context: Context) {
        holder.attach(context)
    }

    override fun setTempTrackerInfo(info: TempTrackerInfo?) {
        holder.setTempTrackerInfo(info)
    }

    override fun getTempTrackerInfo(): TempTrackerInfo? = holder.getTempTrackerInfo()

    override fun isNextEnabled(): Boolean = holder.isNextEnabled()

    override fun getHolder(): INeoPetRegisterHolder {
        return holder.getHolder()
    }

    /**
     * Stepping back from here is the holder's back action.
     */
    override fun onRegisterBack() {
       onBackClick()
    }

    /**
     * The pid is passed straight to the holder and not stored here.
     */
    override fun setPid(pid: Long) {
        holder.setPid(pid)
    }

    /**
     * Ends the loading state begun by clearWifiState. It hides the dialog and re-enables Next and
     * Refresh.
     */
    override fun finishLoading() {
        dialogHolder.hideLoadingDialog()
        setNextEnabled(true)
        setRefreshEnabled(true)
    }

    override fun onRegisterNext() {
        // Without hasTracker3() there is no Wi-Fi check, and Next goes directly to the holder.
        if (hasTracker3()) {
            val selectedWifiList = selectedWifiAdapter.data
            val originalList = pet.homeWifis
            // If isSameWifiDataList reports that the stored list matches the selection, for
            // example [A] against [A], there is nothing to save. The dialog path then just calls
            // onNextClick.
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
                    // A changed selection is sent with the adapter's scan locations. Loading is
                    // shown first, so the buttons stay disabled until finishLoading.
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
        // Both lists empty means nothing was selected or scanned, so a single-button notice is
        // shown whose OK still continues.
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
            // With at least one network selected, no dialog is shown and the callback runs
            // immediately.
            onPositiveCall.invoke()
        }
    }

    /**
     * Read from the holder each time it is accessed, so onRegisterNext and the dialog text use the
     * holder's current record.
     */
    override val pet: PetRecord
        get() = holder.getPetRecord()

    override fun onHomeWifiSet() {
        // After the base handling, the registration moves to its next step, so the save path
        // advances only after the result arrives.
        super.onHomeWifiSet()
        onNextClick()
    }

    override fun getBindTrackerTag(): BindTrackerTag? {
        return holder.getBindTrackerTag()
    }

    override fun setNextEnabled(isEnable: Boolean) {
        holder.setNextEnabled(isEnable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    override fun onDetach() {
        // Releasing the holder before super.onDetach reverses the order used in onAttach.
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
        // Shows the blocking loading dialog and disables Next and Refresh while the home Wi-Fi
        // save is in flight.
        dialogHolder.showLoadingDialog()
        setNextEnabled(false)
        setRefreshEnabled(false)
    }

    override fun setBindTrackerTag(bindTrackerTag: BindTrackerTag?) {
        holder.setBindTrackerTag(bindTrackerTag)
    }

    override fun onBindFinished() {
        holder.onBindFinished()
    }

    override fun getSelectedPetRecord(): PetRecord? = holder.getSelectedPetRecord()

    override fun getPetRecord(): PetRecord = holder.getPetRecord()

    override fun onCleanup() {
        // The loading dialog holder is torn down before the base cleanup.
        dialogHolder.destroy()
        super.onCleanup()
    }
}
