/*
 * Fragment step of a pet registration flow in which the user picks home Wi-Fi networks for a P3
 * tracker and the tracker is bound. Pet and tracker data come from the delegated register holder,
 * which is attached in onAttach and released in onDetach. onRegisterNext picks between saving
 * Wi-Fi and binding, only advancing, or binding alone, sometimes after a confirmation dialog. The
 * binding callbacks resetUi, hideLoading, handleBindError and onBindSuccess drive the loading
 * dialog, the controls and navigation. Once initialisation finishes, an optional P3 audio upload
 * runs and switches between a loading dialog and a progress dialog.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSameInfoAsP3WifiList
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BLETransDialog

class NeoP3PetRegisterWifiWithBindFragment : BaseP3SettingWifiWithBindingFragment(),
    INeoPetRegisterHolder by NeoPetRegisterHolder(), IPetRegisterFragmentCallback {

    private val loadingDialogHolder by lazy { LoadingDialogHolder(act) }

    private val bleTransDialog by lazy {
        BLETransDialog.create(getString2(R.string.msg_press_for_id_uploading))
    }

    override fun onRegisterNext() {
        // With a tracker present or Wi-Fi connectable, the Wi-Fi path runs: if the pet's saved
        // home Wi-Fis already match the selection it only advances, otherwise it saves and binds.
        // Both branches go through showWarningDialog first. Without Wi-Fi it advances when no
        // temporary tracker info is held and binds otherwise.
        if (hasTracker || canConnectWifi()) {
            val selectedWifi = selectedWifis
            val scanWifi = homeWifiAdapter.data
            if (pet.homeWifis.isSameInfoAsP3WifiList(selectedWifi)) {
                showWarningDialog(selectedWifi, scanWifi) {
                    onNextClick()
                }
            } else {
                showWarningDialog(selectedWifi, scanWifi) {
                    saveWifiAndBind()
                }
            }
        } else {
            if (selectedTrackerInfo() == null) {
                onNextClick()
            } else {
                callBinding()
            }
        }
    }

    private fun showWarningDialog(
        selectedWifi: List<Any>,
        scanWifi: List<Any>,
        onPositiveCall: () -> Unit
    ) {
        // Three cases: nothing selected and nothing scanned shows a single-button notice; nothing
        // selected while scan results exist asks a yes/no question naming the pet; any selection
        // proceeds at once. Only the positive button runs onPositiveCall, so dismissing or
        // answering no leaves the user on this step.
        if (selectedWifi.isEmpty() && scanWifi.isEmpty()) {
            AppInfoDialogFragment.Builder()
                .setContentRes(R.string.content_empty_wifi_skip)
                .setPositiveRes(R.string.OK)
                .setSignalMode(true)
                .setPositiveListener {
                    onPositiveCall()
                }
                .build2()
                .showDialog(childFragmentManager)
        } else if (selectedWifi.isEmpty()) {
            AppInfoDialogFragment.Builder()
                .setTitleRes(R.string.title_tips)
                .setContent(String.format(getString2(R.string.content_wifi_is_not_setting),pet.name))
                .setPositiveRes(R.string.choice_yes)
                .setNegativeRes(R.string.choice_no)
                .setPositiveListener {
                    onPositiveCall()
                }
                .build2()
                .showDialog(childFragmentManager)
        } else {
            onPositiveCall()
        }
    }

    override suspend fun onInitFinish() {
        // The temporary tracker info is cleared and onBindFinished is called before the base class
        // finishes its own initialisation.
        setTempTrackerInfo(null)
        onBindFinished()
        super.onInitFinish()
        val holder = bindTrackerHolder
        // Returns early when the bind holder reports that no audio upload is needed, so no dialog
        // is shown.
        if (!holder.needUploadP3Audio()) return
        //开始上传
        AppLog.infoWithTag("BaseP3SettingWifiWithBindingFragment", "start uploadP3")
        loadingDialogHolder.showLoadingDialog()
        // The progress callback gets a flag and a fraction. When the flag is true the loading
        // dialog gives way to the transfer dialog showing that fraction; when false the transfer
        // dialog is dismissed and loading shows again.
        when (val response = bindTrackerHolder.uploadAudioP3 { bloom, fl ->
            if (bloom) {
                loadingDialogHolder.hideLoadingDialog()
                bleTransDialog.showDialog(childFragmentManager)
                bleTransDialog.setProgressFraction(fl)
            } else {
                bleTransDialog.dismissSafely()
                loadingDialogHolder.showLoadingDialog()
            }
        }) {
            is HttpResponse.Content -> {
                act.showToastRes(R.string.upload_audio_success)
            }
            is HttpResponse.Error -> {
                act.showToastText(getCurrentLanguage().formatError(response.error, getString2(R.string.upload_audio_fail))
                )
            }
        }
        // Both dialogs are closed after either response type, whichever was last visible.
        loadingDialogHolder.hideLoadingDialog()
        bleTransDialog.dismissSafely()
    }

    override fun resetUi() {
        // Shows loading and disables Next and the Wi-Fi list during binding; hideLoading reverses
        // all three.
        loadingDialogHolder.showLoadingDialog()
        setNextEnabled(false)
        setWifiListEnabled(false)
    }

    override fun handleBindError(err: BindTrackerTag) {
        // Request, MQTT-offline and device-offline errors show a message and keep the user on this
        // screen. Every other tag is stored with setBindTrackerTag and the flow goes back.
        when (err) {
            is BindTrackerTag.HttpRequestError -> {
                showError(err.err.getErrorMessage())
            }
            is BindTrackerTag.MqttOffline -> {
                showError(err.msg)
            }
            is BindTrackerTag.DeviceOffline -> {
                showError(getString2(R.string.tracker_offline))
            }
            else -> {
                setBindTrackerTag(err)
                onBackClick()
            }
        }
    }

    override fun onBindSuccess() {
        onNextClick()
    }

    override fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
        setNextEnabled(true)
        setWifiListEnabled(true)
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override fun selectedTrackerInfo(): TempTrackerInfo? {
        return getTempTrackerInfo()
    }

    override val pet: PetRecord
        get() = getPetRecord()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // attach runs after super.onAttach, and release runs before super.onDetach, so the holder
        // is only used while the fragment is attached.
        attach(context)
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    companion object {
        @JvmStatic
        fun newInstance(): NeoP3PetRegisterWifiWithBindFragment {
            return NeoP3PetRegisterWifiWithBindFragment()
        }
    }
}
