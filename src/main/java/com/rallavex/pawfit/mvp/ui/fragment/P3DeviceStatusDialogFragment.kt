/*
 * Shows a dialog that checks a tracker's battery and LTE signal, then lets the user continue,
 * retry or cancel. createDialog wires the view model's status and error events and starts the
 * first query with requestStatus. Each status pair is cached in lastStatus and drawn by
 * showStatus, which picks one of three button layouts: done, retry or refresh. Power and signal
 * warnings are queued in pendingMessages and shown one per click of the single button. The caller
 * hears back only through resultCallback or cancelCallback, and both are dropped in onDestroyView.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.common.util.SignalCalcUtils
import com.rallavex.pawfit.common.util.SignalDrawable
import com.rallavex.pawfit.databinding.FragmentP3DeviceStatusBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEPowerResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLESignalResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.viewmodel.P3DeviceStatusViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.LinkedList

class P3DeviceStatusDialogFragment : BaseSimpleDialogFragment() {

    companion object {

        private const val ARG_CAN_CONNECT_WIFI = "CanConnectWifi"

        private const val ARG_DEVICE_ID = "DeviceId"
        private const val ARG_MODEL = "Model"
        private const val TAG = "P3DeviceStatusDialogFragment"

        @JvmStatic
        fun newInstance(deviceId: String, canConnectWifi: Boolean, model: String?): P3DeviceStatusDialogFragment {
            val fragment = P3DeviceStatusDialogFragment()
            Bundle().apply {
                putString(ARG_DEVICE_ID, deviceId)
                putBoolean(ARG_CAN_CONNECT_WIFI, canConnectWifi)
                putString(ARG_MODEL, model ?: "")
                fragment.arguments = this
            }
            return fragment
        }
    }

    /**
     * Backs isBackKeyEnabled and setBackKeyEnabled, and starts as false.
     */
    private var dismissible: Boolean = false

    private var cancelCallback: (() -> Unit)? = null

    /**
     * Receives true from the done button when the signal is not OK. It receives false when the
     * signal is OK, and also from the refresh layout's positive button.
     */
    private var resultCallback: ((isTrackerBack: Boolean) -> Unit)? = null

    /**
     * Holds the last power and signal pair from statusEvent, so onRefresh can redraw it after a
     * theme change without asking the device again.
     */
    private var lastStatus: Pair<BLEPowerResponseValue?, BLESignalResponseValue?>? = null

    override fun getLayoutId(): Int = R.layout.fragment_p3_device_status

    private val binding: FragmentP3DeviceStatusBinding by lazy {
        FragmentP3DeviceStatusBinding.inflate(layoutInflater)
    }

    private val deviceId: String by lazy {
        arguments?.getString(ARG_DEVICE_ID) ?: ""
    }

    private val canConnectWifi: Boolean by lazy {
        arguments?.getBoolean(ARG_CAN_CONNECT_WIFI) ?: false
    }
    private val model: String by lazy {
        arguments?.getString(ARG_MODEL) ?: ""
    }

    private val viewModel: P3DeviceStatusViewModel by viewModel()

    /**
     * Acts as a stack: showPowerStatus adds to the head with push, and updateTrackerMessage takes
     * from the head with pollFirst. The newest warning is therefore shown first.
     */
    private val pendingMessages: LinkedList<String> = LinkedList()

    /**
     * Takes the next queued warning into the status text and shows it. When the queue is empty, it
     * clears and hides the text.
     */
    private fun updateTrackerMessage() {
        if (pendingMessages.isNotEmpty()) {
            val message = pendingMessages.pollFirst() ?: ""
            binding.tvContentTrackerStatus.setText(message)
            binding.tvContentTrackerStatus.visibility = View.VISIBLE
        } else {
            binding.tvContentTrackerStatus.setText("")
            binding.tvContentTrackerStatus.visibility = View.GONE
        }
    }

    /**
     * Empties the warning queue and puts both rows back into their loading state before querying,
     * so results from an earlier pass do not carry over. The answer arrives through the
     * statusEvent observer set up in createDialog.
     */
    private fun requestStatus() {
        pendingMessages.clear()
        resetStatusViews()
        viewModel.queryStatus(deviceId, model)
    }

    /**
     * The first updateTrackerMessage call shows the first warning right away. Each click then
     * shows the next warning, and only a click made when the queue is empty reports the result and
     * closes the dialog. For example, with one low-power warning, that warning is shown at once
     * and the first click finishes.
     */
    private fun showDoneButton(signalResponseValue: BLESignalResponseValue) {
        binding.btnPositive.visibility = View.GONE
        binding.btnNegative.visibility = View.GONE
        binding.btnSingle.visibility = View.VISIBLE
        binding.btnSingle.text = getString2(R.string.next_step)
        updateTrackerMessage()
        binding.btnSingle.onClick {
            if (pendingMessages.isEmpty()) {
                resultCallback?.invoke(!signalResponseValue.isOk())
                dismissAllowingStateLoss()
            } else {
                updateTrackerMessage()
            }
        }
    }

    /**
     * A null value means the power query failed, so the row shows the fail icon with no text.
     * Otherwise the row shows a charging label or a percentage.
     */
    private fun showPowerStatus(powerResponseValue: BLEPowerResponseValue?) {
        if (powerResponseValue == null) {
            binding.loadingPower.visibility = View.GONE
            binding.ivPowerStatus.visibility = View.VISIBLE
            binding.tvContentDevicePower.text = ""
            binding.ivPowerStatus.setImageResource(R.drawable.ic_query_p3_status_fail)
        } else {
            binding.loadingPower.visibility = View.GONE
            binding.ivPowerStatus.visibility = View.VISIBLE
            // Whether a power value means charging is decided by TrackerExtras.isP3Charging. That
            // case always shows the success icon and never queues a warning.
            if (TrackerExtras.isP3Charging(powerResponseValue.power)) {
                binding.tvContentDevicePower.text = getString2(R.string.Charging)
                binding.ivPowerStatus.setImageResource(R.drawable.ic_query_p3_status_success)
            } else {
                binding.tvContentDevicePower.text = "${powerResponseValue.power}%"
                // The threshold is inclusive: a power of 20 shows the warning icon and queues the
                // low-power message, while 21 shows success.
                if (powerResponseValue.power <= 20) {
                    binding.ivPowerStatus.setImageResource(R.drawable.ic_query_p3_status_warning)
                    pendingMessages.push(getString2(R.string.p3_tracker_low_power))
                } else {
                    binding.ivPowerStatus.setImageResource(R.drawable.ic_query_p3_status_success)
                }
            }
        }
    }

    /**
     * Used when the device answered but the signal is not OK, and the tracker cannot be set up
     * over Wi-Fi. The refresh link hides itself and runs a new query. The positive button reports
     * false, and the negative button cancels.
     */
    private fun showRefreshButtons() {
        binding.btnPositive.visibility = View.VISIBLE
        binding.btnNegative.visibility = View.VISIBLE
        binding.btnSingle.visibility = View.GONE
        binding.btnPositive.text = getString2(R.string.next_step)
        binding.btnNegative.text = getString2(R.string.choice_cancel)

        binding.llRefresh.visibility = View.VISIBLE
        binding.llRefresh.onClick {
            binding.llRefresh.visibility = View.GONE
            requestStatus()
        }
        binding.btnPositive.onClick {
            resultCallback?.invoke(false)
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            cancelCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Both buttons show again with a retry label, unless the caller passes other text. Retry runs
     * a new query in place without closing the dialog.
     */
    private fun showRetryButton(overrideRetryText: String? = null) {
        binding.btnPositive.visibility = View.VISIBLE
        binding.btnNegative.visibility = View.VISIBLE
        binding.btnSingle.visibility = View.GONE
        binding.btnPositive.text = overrideRetryText ?: getString2(R.string.choice_retry)
        binding.btnNegative.text = getString2(R.string.choice_cancel)
        binding.btnPositive.onClick {
            requestStatus()
        }
        binding.btnNegative.onClick {
            cancelCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * A null value means the signal query failed. A value that is not OK shows the "na" text and
     * hides the level icon. An OK value maps its percent through SignalCalcUtils.signalLevel for
     * this model, then through SignalDrawable.getGsmIcon, to choose the level drawable.
     */
    private fun showSignalStatus(signalResponseValue: BLESignalResponseValue?) {
        if (signalResponseValue == null) {
            binding.loadingSignal.visibility = View.GONE
            binding.ivSignalStatus.visibility = View.VISIBLE
            binding.tvContentDeviceSignal.setText("")
            binding.ivSignalStatus.setImageResource(R.drawable.ic_query_p3_status_fail)
        } else {
            binding.loadingSignal.visibility = View.GONE
            binding.ivSignalStatus.visibility = View.VISIBLE
            val percent = signalResponseValue.getPercent()

            if (!signalResponseValue.isOk()) {
                binding.tvContentDeviceSignal.setText(getString2(R.string.na))
                binding.ivSignalLevel.visibility = View.GONE
            } else {
                binding.ivSignalLevel.visibility = View.VISIBLE
                val iconId = SignalDrawable.getGsmIcon(
                    SignalCalcUtils.signalLevel(
                        model,
                        percent,
                        true
                    )
                )
                val icon = getDrawableRes(iconId)

                binding.tvContentDeviceSignal.setText("")
                binding.ivSignalLevel.setImageDrawable(icon)

            }


            // Success needs both an OK signal and a percent above 20. For example, an OK signal at
            // 20 percent still shows the warning icon.
            if (percent > 20 && signalResponseValue.isOk()) {
                binding.ivSignalStatus.setImageResource(R.drawable.ic_query_p3_status_success)
            } else {
                binding.ivSignalStatus.setImageResource(R.drawable.ic_query_p3_status_warning)
            }
        }
    }

    /**
     * Always draws both rows first, because showPowerStatus may queue warnings that showDoneButton
     * then displays. When canConnectWifi is true, any answer with both values goes to the done
     * button, even if the signal is not OK. When it is false, a signal that is not OK leads to the
     * refresh layout instead.
     */
    private fun showStatus(
        powerResponseValue: BLEPowerResponseValue?,
        signalResponseValue: BLESignalResponseValue?
    ) {
        showPowerStatus(powerResponseValue)
        showSignalStatus(signalResponseValue)
        if (canConnectWifi) {
            if (powerResponseValue != null && signalResponseValue != null) {
                showDoneButton(signalResponseValue)
            } else {
                binding.tvContentTrackerStatus.visibility = View.VISIBLE
                binding.tvContentTrackerStatus.text =
                    getString2(R.string.check_tracker_status_fail)
                showRetryButton()
            }
        } else {
            if (powerResponseValue != null && signalResponseValue != null) {
                if (signalResponseValue.isOk()) {
                    showDoneButton(signalResponseValue)
                } else {
                    binding.tvContentTrackerStatus.visibility = View.VISIBLE
                    binding.tvContentTrackerStatus.text =
                        getString2(R.string.tip_binding_not_lte)
                    showRefreshButtons()
                }
            } else {
                binding.tvContentTrackerStatus.visibility = View.VISIBLE
                binding.tvContentTrackerStatus.text =
                    getString2(R.string.check_tracker_status_fail)
                showRetryButton()
                showRefreshButtons()
            }

        }

    }

    /**
     * Shows both loading spinners and hides the buttons, status icons and all texts. It does not
     * touch llRefresh or ivSignalLevel.
     */
    private fun resetStatusViews() {
        binding.btnPositive.visibility = View.GONE
        binding.btnNegative.visibility = View.GONE
        binding.btnSingle.visibility = View.GONE
        binding.tvContentTrackerStatus.visibility = View.GONE
        binding.tvContentTrackerStatus.setText("")
        binding.tvContentDeviceSignal.setText("")
        binding.tvContentDevicePower.setText("")
        binding.loadingPower.visibility = View.VISIBLE
        binding.ivPowerStatus.visibility = View.GONE
        binding.loadingSignal.visibility = View.VISIBLE
        binding.ivSignalStatus.visibility = View.GONE
    }

    /**
     * Applies the light or dark colors and row backgrounds from darkUtils. On later refreshes,
     * where isInit is false, it also redraws lastStatus so the status views match the new theme.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTrackerStatus.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvTitleDevicePower.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContentDevicePower.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvTrackerDeviceSignal.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContentDeviceSignal.setTextColor(darkUtils.getTextPrimaryColor())

        binding.llTrackerPower.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_track_status,
                R.drawable.bg_tracker_status_dark
            )
        )
        binding.llTrackerSignal.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_track_status,
                R.drawable.bg_tracker_status_dark
            )
        )

        if (!isInit) {
            lastStatus?.let { showStatus(it.first, it.second) }
        }

    }

    fun getCancelCallback(): (() -> Unit)? {
        return cancelCallback
    }

    fun getResultCallback(): ((isTrackerBack: Boolean) -> Unit)? {
        return resultCallback
    }

    override fun getCustomView(): ConstraintLayout {
        return binding.root
    }

    fun setCancelCallback(cancelCallback: (() -> Unit)?) {
        this.cancelCallback = cancelCallback
    }

    fun setResultCallback(resultCallback: ((isTrackerBack: Boolean) -> Unit)?) {
        this.resultCallback = resultCallback
    }

    override fun isBackKeyEnabled(): Boolean {
        return dismissible
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        dismissible = enabled
    }

    /**
     * Clears both callbacks before the view goes away, so neither can be invoked after this point.
     */
    override fun onDestroyView() {
        cancelCallback = null
        resultCallback = null
        super.onDestroyView()
    }

    /**
     * Sets the dialog width to 85% of the device width, after converting it with pxToDp. For
     * example, a width of 400 becomes 340.
     */
    override val defaultWidth: Float?
        get() = requireActivity().deviceWidth.pxToDp() * 0.85f

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    /**
     * Registers the observers with this fragment as the lifecycle owner before the first query is
     * sent. Errors only show a toast; they do not change the rows or buttons. The device image
     * depends on DeviceModel.isTr5. The dialog is built with cancelable(false) around the inflated
     * binding root.
     */
    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {

        viewModel.statusEvent().observe(this) {
            lastStatus = it
            showStatus(it.first, it.second)
        }
        viewModel.errorEvent().observe(this) {
            requireActivity().showToastText(it.toMessage())
        }
        binding.tvTrackerDeviceSignal.setText(R.string.tracker_signal_lte)

        if (DeviceModel.isTr5(model)) {
            binding.ivDevice.setImageResource(R.drawable.ic_device_p3c)
        } else {
            binding.ivDevice.setImageResource(R.drawable.ic_device_p3)
        }

        requestStatus()
        notifyRefresh(true)
        return MaterialDialog.Builder(requireContext()).cancelable(false)
            .customView(view, false)
            .build()
    }

}
