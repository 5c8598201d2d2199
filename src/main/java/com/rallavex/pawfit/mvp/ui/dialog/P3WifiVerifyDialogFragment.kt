/*
 * Shows a bottom-sheet dialog that asks for the password of one Wi-Fi network, prefilled with any
 * password the view model has saved for that SSID. The Save button is enabled only when the input
 * holds at least 8 characters. Pressing Save shows a loading dialog and passes the trimmed
 * password to the view model for verification. A successful result calls onConfirmListener and
 * closes the dialog. A failed result or an error shows a toast and keeps the dialog open.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogBottomP3WifiVerifyBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.viewmodel.P3WifiVerifyViewModel
import kotlinx.coroutines.delay
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The binding is created in onCreateDialog, so every view access, including onRefresh, must come
 * after that call.
 */
class P3WifiVerifyDialogFragment : BaseBottomSheetDialogFragment() {

    private val viewModel: P3WifiVerifyViewModel by viewModel()

    /**
     * Stays false unless setExpandOnStart is called; shouldExpandOnStart reports it to the base
     * class.
     */
    private var expandOnStart = false

    private val bleOnly by lazy {
        arguments?.getBoolean(KEY_BLE_ONLY)?:false
    }

    /**
     * The !! means the fragment must be built through newInstance, which always stores the
     * network; any other construction throws on first access.
     */
    private val wifi by lazy {
        arguments?.getParcelable<P3WifiData>(KEY_WIFI)!!
    }
    private val deviceId by lazy {
        arguments?.getString(KEY_DEVICE_ID) ?: ""
    }
    private val model by lazy {
        arguments?.getString(KEY_MODEL) ?: ""
    }
    /**
     * Bundle.getLong returns 0 for a missing key, so 0L is the value whenever the tracker id was
     * not supplied.
     */
    private val trackerId by lazy {
        arguments?.getLong(KEY_TRACKER_ID) ?: 0L
    }

    /**
     * 1. 确定保存结果
     * 2. 弹窗退出
     */
    var onConfirmListener: ((wifi: P3WifiData, pwd: String) -> Unit)? = null

    override fun shouldExpandOnStart(): Boolean {
        return expandOnStart
    }

    /**
     * Reapplies the colors for the current theme; the two pickColor calls choose between a fixed
     * light gray and the dark card color.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.run {
            etInputPwd.applyTheme(isInit)
            bg.setBackgroundResource(darkUtils.selectRes(
                lightRes = R.drawable.bg_dialog_audio,
                darkRes = R.drawable.bg_dialog_dark_top_dp_15
            ))
            tvRememberPwd.setTextColor(darkUtils.getTextPrimaryColor())
            tvConnectWifiName.setTextColor(darkUtils.getTextPrimaryColor())
            darkUtils.tintImage(ivClose, darkColor = darkUtils.getImageTint())
            llRememberPwd.setBackgroundColor(
                darkUtils.pickColor(
                    Color.parseColor("#F7F7F7"),
                    R.color.colorCardDark.getColor2()
                )
            )
            etInputPwd.setBackgroundColor(
                darkUtils.pickColor(
                    Color.parseColor("#F7F7F7"),
                    R.color.colorCardDark.getColor2()
                )
            )
        }

    }

    override fun setExpandOnStart(expandOnStart: Boolean) {
        this.expandOnStart = expandOnStart
    }

    private lateinit var binding: DialogBottomP3WifiVerifyBinding

    private val loadingHolder by lazy { LifeCycleLoadingDialogHolder(this) }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    private fun setupViews(view: View) {
        binding.tvConnectWifiName.text = wifi.ssid

        // Runs on every edit, so the button state follows the input; for example, 7 characters
        // disable Save and 8 enable it.
        binding.etInputPwd.onTextChanged = { text, _, _, _ ->
            updateSaveButton(text != null && text.length >= 8)
        }
        binding.etInputPwd.setMaxContentLength(63)
        // The keyboard's Done action goes through the same Save handler as a tap.
        binding.etInputPwd.editText.setOnDoneListener {
            binding.tvSave.callOnClick()
        }
        binding.etInputPwd.editText.setText(viewModel.getSavedPassword(wifi.ssid))
        // setText may not reach onTextChanged before it is set up, so the button state is computed
        // once here for the prefilled password.
        updateSaveButton(binding.etInputPwd.editText.text.toString().length >= 8)

        binding.ivClose.onClick {
            dismissAllowingStateLoss()
        }

        binding.touchOutsize.onClick {
            dismissAllowingStateLoss()
        }

        binding.tvSave.onClick {
            // callOnClick from the Done key runs the listener even when the button is disabled, so
            // this check keeps short passwords from being sent.
            if (binding.tvSave.isEnabled) {
                binding.etInputPwd.editText.hideSoftInput()
                loadingHolder.showLoadingDialog()
                val pwd = binding.etInputPwd.editText.text.toString().trim()
                // The switch state and bleOnly are passed through without change; how they affect
                // saving is decided inside the view model.
                viewModel.verifyWifi(
                    deviceId,
                    model,
                    trackerId,
                    wifi,
                    pwd,
                    binding.sbSwitch.isChecked,
                    bleOnly
                )
            }
        }

        viewModel.run {
            // Observers use the fragment as lifecycle owner because they are attached during
            // dialog creation; each result first hides the loading dialog shown by Save.
            verifyResult().observe(this@P3WifiVerifyDialogFragment) {
                loadingHolder.hideLoadingDialog()
                if(it){
                    // The password is read again from the input at result time, trimmed the same
                    // way as the one that was verified.
                    onConfirmListener?.invoke(wifi, binding.etInputPwd.editText.text.toString().trim())
                    dismissAllowingStateLoss()
                }else{
                    context?.showToastRes(R.string.incorrect_password)
                }
            }
            verifyError().observe(this@P3WifiVerifyDialogFragment){
                loadingHolder.hideLoadingDialog()
                context?.showToastText(it.getErrorMessage())
            }
        }

        // The 300 ms delay gives the sheet time to appear before focus moves; isAdded stops the
        // keyboard from opening after an early dismissal.
        lifecycleScope.launchWhenCreated {
            delay(300L)
            if (!isAdded) return@launchWhenCreated
            binding.etInputPwd.editText.showKeyboardAndFocus()
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // The binding must be inflated before setupViews and onRefresh, because both read the
        // lateinit binding.
        binding = DialogBottomP3WifiVerifyBinding.inflate(layoutInflater)
        d.setContentView(binding.root)
        setupViews(binding.root)// 设置视图及板块间的交互逻辑
        onRefresh(true)
        return d
    }

    override fun onStart() {
        super.onStart()
        // Making the sheet container fill the parent lets the sheet extend to full height when
        // expanded.
        val bottomSheet: View? = dialog?.findViewById(cn.rallavex.pawfit.R.id.design_bottom_sheet)
        val layoutParams = bottomSheet?.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Posting waits until the root has been measured, so measuredHeight is no longer 0 when it
        // becomes the peek height.
        binding.root.post {
            setPeekHeightOnLayout(binding.root)
        }
    }

        /**
     * 仅可用于 [DialogFragment]
     */
    private fun setPeekHeightOnLayout(layout: ConstraintLayout) {
        // Acts only when the parent's layout params belong to a CoordinatorLayout and carry a
        // BottomSheetBehavior; in every other case nothing changes.
        if (layout.parent is View) {
            (layout.parent as View).layoutParams.let { lp ->
                if (lp is CoordinatorLayout.LayoutParams) {
                    (lp.behavior as? BottomSheetBehavior<*>)?.peekHeight =
                        layout.measuredHeight
                }
            }
        }
    }

    /**
     * Background, text color and enabled state are always set together, so the button's look
     * matches whether it accepts clicks.
     */
    private fun updateSaveButton(isEnable: Boolean) {
        binding.tvSave.run {
            setBackgroundResource(if (isEnable) R.drawable.bg_dialog_positive_button else R.drawable.bg_dialog_negative_button)
            setTextColor((if (isEnable) R.color.white else R.color.colorButtonTextGrey).getColor2())
            this.isEnabled = isEnable
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(deviceId: String, model: String?,trackerId: Long, wifi: P3WifiData, bleOnly: Boolean = false): P3WifiVerifyDialogFragment {
            return P3WifiVerifyDialogFragment().apply {
                arguments = Bundle().also{ b ->
                    b.putString(KEY_DEVICE_ID, deviceId)
                    b.putString(KEY_MODEL, model?:"")
                    b.putParcelable(KEY_WIFI, wifi)
                    b.putLong(KEY_TRACKER_ID, trackerId)
                    b.putBoolean(KEY_BLE_ONLY, bleOnly)
                }
            }
        }

        private const val TAG = "P3WifiSettingFragment"
        private const val KEY_DEVICE_ID = "DeviceId"
        private const val KEY_MODEL = "Model"
        private const val KEY_TRACKER_ID = "TrackerId"
        private const val KEY_WIFI = "WIFI"
        private const val KEY_BLE_ONLY = "BleOnly"
    }
}
