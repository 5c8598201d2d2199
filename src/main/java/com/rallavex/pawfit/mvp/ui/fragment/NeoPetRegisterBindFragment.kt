/*
 * 注册流程中的设备绑定步骤 is handled here, and the INeoPetRegisterHolder interface is delegated to a
 * NeoPetRegisterHolder instance. That holder is attached in onAttach and released in onDetach.
 * onRegisterNext decides whether to advance, ask for base settings, submit the typed id, or
 * confirm skipping the bind. For TR3-or-above pets, bindWithoutTempTracker may first upload P3
 * audio over BLE with a progress dialog, then always moves on. updateBindState runs in initView
 * and whenever the fragment is shown again; it consumes the one-shot error tag and temp tracker.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setTextWithMaxLength
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BLETransDialog

/**
 * 注册流程中的 Neo 设备绑定页，注册相关的状态交给 [NeoPetRegisterHolder] 处理。
 */
class NeoPetRegisterBindFragment : BasePetBindFragment(), INeoPetRegisterHolder by NeoPetRegisterHolder(),
    IPetRegisterFragmentCallback {

    /**
     * Built on first use, so the pet name in the content is read then. Choosing yes advances the
     * flow without binding.
     */
    private val notToBindDialog by lazy {
        AppInfoDialogFragment
            .Builder()
            .setTitleRes(R.string.title_tips)
            .setContent(
                String.format(getString2(R.string.content_tracker_is_not_bind), getPetRecord().name))
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setPositiveListener { onNextClick() }
            .build2()
    }

    override val pet: PetRecord get() = getPetRecord()

    override fun getTempTracker(): TempTrackerInfo? = getTempTrackerInfo()

    private var bindTracker = false
    override val isBindTracker: Boolean get() = bindTracker

    override suspend fun bindWithoutTempTracker() {
        // Pets below TR3 have no audio step and go straight to the next page.
        if (!getPetRecord().isTR3OrAbove()) {
            onNextClick()
            return
        }
        // Any loading dialog is hidden before the upload check, so the no-upload path does not
        // leave a spinner behind.
        dialogHolder.hideLoadingDialog()
        if (!bindTrackerHolder.needUploadP3Audio()) {
            onNextClick()
            return
        }
        dialogHolder.showLoadingDialog()
        // The callback swaps dialogs. When showLoading is true, the spinner gives way to the BLE
        // transfer dialog showing progress total; when false, it goes back to the spinner.
        val result = bindTrackerHolder.uploadAudioP3 { showLoading, total ->
            if (showLoading) {
                dialogHolder.hideLoadingDialog()
                bleTransDialog.showDialog(childFragmentManager)
                bleTransDialog.setProgressFraction(total)
            } else {
                bleTransDialog.dismissSafely()
                dialogHolder.showLoadingDialog()
            }
        }
        // Success and failure only differ in the toast; in both cases the dialogs are closed and
        // the flow advances.
        when (result) {
            is HttpResponse.Content -> act.showToast(R.string.upload_audio_success)
            is HttpResponse.Error -> act.showToast(currentLanguage.formatError(result.error, getString2(R.string.upload_audio_fail)))
        }
        bleTransDialog.dismissSafely()
        dialogHolder.hideLoadingDialog()
        onNextClick()
    }

    override suspend fun bindWithTempTracker() {
        onNextClick()
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override fun onRegisterNext() {
        // Next is disabled while loading (see showLoading), so this guard blocks repeated actions
        // during a bind.
        if (!isNextEnabled()) {
            return
        }
        // A pet that already has a tracker advances only when no base settings are needed.
        // Otherwise, a typed id is submitted through the bind button, and an empty field asks
        // whether to continue without binding.
        if (getPetRecord().hasTracker()) {
            if (showBindDialogIfNeeded()) {
                onNextClick()
            }
        } else {
            if (binding.etTrackId.text.isNotEmpty()) {
                binding.btnBind.callOnClick()
            } else {
                notToBindDialog.showDialog(childFragmentManager)
            }
        }
    }

    private val bleTransDialog by lazy {
        BLETransDialog.create(getString2(R.string.msg_press_for_id_uploading))
    }

    override fun setTempTracker(value: TempTrackerInfo?) {
        setTempTrackerInfo(value)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        setNextEnabled(true)
        val arg = arguments?.getString(DEVICE_ID_KEY)
        // Auto-bind runs only for a non-empty id, a pet with no tracker and no pending temp
        // tracker, so it cannot overwrite one already in progress.
        if (arg != null && arg.isNotEmpty()
            && !getPetRecord().hasTracker() && getTempTracker() == null) {
            binding.etTrackId.setTextWithMaxLength(arg)
            binding.btnBind.callOnClick()
        }

        // Cleared so that showing the view again does not auto-bind a second time.
        arguments?.remove(DEVICE_ID_KEY)

        updateBindState()
    }

    private fun updateBindState() {
        if (getPetRecord().hasTracker()) {
            showIdentity(getPetRecord().identity)
            showBindDialogIfNeeded()
        } else {
            getTempTracker()?.let {
                binding.etTrackId.setTextWithMaxLength(it.identity)
            }
        }
        AppLog.infoWithTag(TAG2, "wifiBindError = ${getBindTrackerTag()}")
        // The error tag is shown once, then it and the temp tracker are cleared. A later call from
        // onHiddenChanged therefore does not repeat them.
        getBindTrackerTag()?.let {
            showError(it)
        }
        //只能用一次
        setBindTrackerTag(null)
        setTempTracker(null)
    }

    /**
     * Returns true when the flow may continue. It returns false after showing reInitSettingDialog,
     * in which case callers must not advance.
     */
    private fun showBindDialogIfNeeded(): Boolean {
        val needsSetting = bindTrackerHolder.needsBaseSettings()
        if (needsSetting) {
            reInitSettingDialog.showDialog(childFragmentManager)
            return false
        }
        return true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The fragment can be hidden and shown again within the flow, so bind state is refreshed
        // each time it becomes visible.
        if (!hidden) {
            updateBindState()
        }
    }

    override fun showLoading() {
        // Next stays disabled for the whole loading period and is re-enabled in hideLoading.
        setNextEnabled(false)
        super.showLoading()
    }

    override fun hideLoading() {
        setNextEnabled(true)
        super.hideLoading()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The holder is attached after super.onAttach, and released in onDetach before
        // super.onDetach runs.
        attach(context)
    }

    override fun onCleanup() {
        super.onCleanup()
    }

    override fun onDetach() {
        release()
        super.onDetach()
    }

    companion object {
        private const val TAG2 = "NeoPetRegisterBindFragment"
        private const val DEVICE_ID_KEY = "DeviceId"
        /**
         * [deviceId] 不为空时会在页面中自动填入并尝试绑定
         */
        @JvmStatic
        fun newInstance(
            deviceId: String? = null
        ): NeoPetRegisterBindFragment {
            val fragment = NeoPetRegisterBindFragment()
            val arg = Bundle()
            // With no device id the key stays absent, so initView reads null and does not
            // auto-bind.
            deviceId?.let {
                arg.putString(DEVICE_ID_KEY, it)
            }
            fragment.arguments = arg
            return fragment
        }
    }
}
