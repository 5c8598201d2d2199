/*
 * Adds a firmware auto-update switch to the base device update screen and saves the choice through
 * AutomaticUpgradeViewModel. A toggle stores the switch's callback in pendingCallback, shows the
 * loading dialog and asks the view model to save the new value. The observers on tagSuccess and
 * tagError then hide the dialog, answer the callback with the outcome and clear it.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ActivityP3DeviceUpdateBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.ui.fragment.P3UpdateDeviceFragment
import com.rallavex.pawfit.mvp.ui.fragment.UpdateDeviceSuccessFragment
import com.rallavex.pawfit.mvp.viewmodel.AutomaticUpgradeViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class P3DeviceUpdateActivity : BaseDeviceUpdateActivity(), DeviceVersionContract.IView {

    private val viewModel by lazy {
        getViewModel<AutomaticUpgradeViewModel>()
    }
    private lateinit var binding: ActivityP3DeviceUpdateBinding
    private val layoutRes: Int = R.layout.activity_p3_device_update

    /**
     * Holds the switch's result callback from a toggle until the view model answers. Only one
     * request is tracked, so a second toggle before the answer replaces the first callback.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null

    override fun createView(): View {
        binding = ActivityP3DeviceUpdateBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }


    override fun createFirstFragment(): Fragment {
        // Uses only the first id, so pidArray must hold at least one element; the update fragment
        // receives the whole array.
        return UpdateDeviceSuccessFragment.create(pidArray[0])
    }

    override fun createSecondFragment(): Fragment {
        return P3UpdateDeviceFragment.newInstance(pidArray)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        initAutoUpdateSwitch()
        observeViewModel()
        dispatchUpdate(true)
    }

    override fun onPostUpdate(init: Boolean) {
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.spivAutomaticUpdates.setItemBackground(darkUtils.getRippleBackground())
        binding.spivAutomaticUpdates.setItemTextColor(darkUtils.getTextPrimaryColor())
        binding.spivAutomaticUpdates.setDecLineColor(darkUtils.getDecLineColor())
        binding.tvTipAutomaticUpdates.setTextColor(darkUtils.getTextAlpha80Color())
    }

    private fun initAutoUpdateSwitch() {
        // Starts from the tracker's stored setting, so the switch shows the saved state before any
        // toggle.
        binding.spivAutomaticUpdates.setChecked(tracker.autoUpdate)
        binding.spivAutomaticUpdates.onCheckChangeListener = { isChecked, callback ->
            pendingCallback = callback
            loadingDialog.showLoadingDialog()
            viewModel.setFirmwareAutoUpdate(pet, tracker, isChecked)
        }
    }

    private fun observeViewModel() {
        // Only the tag for this screen's request is handled; other tags posted on the shared live
        // data are ignored here.
        viewModel.tagSuccess.observe(this) { tagSuccess ->
            when (tagSuccess.tag) {
                "SetFirmwareAutoUpdateSuccess" -> {
                    loadingDialog.hideLoadingDialog()
                    pendingCallback?.invoke(true)
                    // Cleared after use so that a repeated or late event cannot answer the same
                    // toggle twice.
                    pendingCallback = null
                }
            }
        }

        viewModel.tagError.observe(this) { tagThrowable ->
            when (tagThrowable.tag) {
                "SetFirmwareAutoUpdateError" -> {
                    loadingDialog.hideLoadingDialog()
                    showToastText(tagThrowable.throwable.getErrorMessage())
                    pendingCallback?.invoke(false)
                    pendingCallback = null
                }
            }
        }
    }

    override fun onRecycle() {
        // Dropped before the base cleanup, so a response arriving after teardown finds no callback
        // to run.
        pendingCallback = null
        super.onRecycle()
    }
}
