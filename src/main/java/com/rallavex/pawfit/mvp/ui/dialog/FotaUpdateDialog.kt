/*
 * Asks the user to install a tracker firmware update for pets whose ids arrive in the fragment
 * arguments. createDialog shows only the first id that still resolves to a pet of the current
 * user: it picks a device image, the tracker's latest version and its release notes. Confirming
 * passes the whole id array to the update listener, and declining runs the cancel action; both
 * then dismiss. Callers set the listener and cancel action before the buttons are tapped. Back-key
 * handling follows the cancelable flag.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogFotaUpdateBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.releaseNotesWithTitle
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

class FotaUpdateDialog : BaseSimpleDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_fota_update
    private lateinit var binding: DialogFotaUpdateBinding

    /**
     * Gets every id from the arguments, not just the pet shown; when null, confirming only
     * dismisses.
     */
    private var updateListener: ((LongArray) -> Unit)? = null

    /**
     * Runs when the negative button is tapped, through getCancelAction.
     */
    private var cancelAction: (() -> Unit)? = null

    /**
     * Starts false, so the back key is disabled until setBackKeyEnabled(true) is called.
     */
    private var cancelable: Boolean = false

    /**
     * Read once on first use; !! throws if the fragment was not built through newInstance.
     */
    private val pidArrays: LongArray by lazy {
        arguments?.getLongArray(ARG_PID_ARRAY)!!
    }

    companion object{
        const val TAG = "FotaUpdateDialog"
        const val ARG_PID_ARRAY = "PidArray"
        @JvmStatic
        fun newInstance(pidArray: LongArray): FotaUpdateDialog {
            val args = Bundle()
            val fragment = FotaUpdateDialog()
            args.putLongArray(ARG_PID_ARRAY, pidArray)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvUpdateTip.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvUpdateTip.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_grey_round,
                R.drawable.bg_dark_round_dp_7_5))
        binding.btnNegative.setTextColor(darkUtils.getTextSecondaryColor())
    }

    fun getCancelAction(): (() -> Unit)? {
        return cancelAction
    }

    fun setCancelAction(value: (() -> Unit)?) {
        cancelAction = value
    }

    fun setUpdateListener(action: (LongArray) -> Unit) {
        updateListener = action
    }

    fun show(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return cancelable
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        cancelable = enabled
    }

    override fun getCustomView(): View {
        this.binding = DialogFotaUpdateBinding.inflate(layoutInflater)
        return binding.root
    }

    override val defaultWidth: Float? get() {
        // Scales the converted device width by 0.85; for example, a converted width of 360 gives
        // 306.
        return getHostActivity().deviceWidth.pxToDp() * 0.85F
    }

    @SuppressLint("SetTextI18n")
    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // Keeps the screen on while this view is shown.
        view.keepScreenOn = true
        // First pet among the given ids that the current user still has
        val pet = pidArrays.asSequence()
            .mapNotNull { AppUser.getInstance().getPetsById(it) }
            .toList()
            .first()
        // Newer trackers get a model-specific image; older ones get the generic update image.
        if (pet.isTR3OrAbove()) {
            if (DeviceModel.isTr5(pet.deviceModel())) {
                binding.ivPasswordIcon.setImageResource(R.drawable.ic_device_p3c)
            } else {
                binding.ivPasswordIcon.setImageResource(R.drawable.ic_device_p3)
            }
        } else {
            binding.ivPasswordIcon.setImageResource(R.drawable.ic_device_update)
        }
        // With no tracker, version is null; versionText and releaseNotesWithTitle are called on it
        // as nullable receivers.
        val track = pet.tracker
        val version = track?.latestVersion
        binding.tvVersionName.text = "v${version.versionText}"
        val notes = version.releaseNotesWithTitle
        // The tip box is hidden when the notes are null or blank, but its text is still set below.
        if (notes.isNullOrBlank()) {
            binding.tvUpdateTip.visibility = View.GONE
        } else {
            binding.tvUpdateTip.visibility = View.VISIBLE
        }
        binding.tvUpdateTip.text = version.releaseNotesWithTitle
        // The pet is passed to the text template for "TITLE_DEVICE_UPDATE".
        binding.tvContent.text = LanguageBuilder.currentLanguage().bindText("TITLE_DEVICE_UPDATE", listOf(pet))
        binding.btnPositive.onClick {
            updateListener?.invoke(pidArrays)
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            getCancelAction()?.invoke()
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // Tapping outside or the framework cancel path never closes the dialog, so only the
        // buttons dismiss it.
        return MaterialDialog.Builder(requireContext()).cancelable(false).canceledOnTouchOutside(false).customView(view, false).build()
    }
}
