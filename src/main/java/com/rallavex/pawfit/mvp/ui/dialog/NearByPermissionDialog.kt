/*
 * Asks about the Bluetooth permission in a dialog that only its two buttons can close. Each button
 * passes the current ignore toggle to its callback and then dismisses. The message depends on
 * whether the current user has any pet for which isTR3OrAbove holds. createDialog reads binding,
 * so getCustomView must have inflated it first.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogNearByPermissionBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import androidx.fragment.app.FragmentManager

class NearByPermissionDialog : BaseSimpleDialogFragment() {

    companion object {
        const val TAG = "NearByPermissionDialog"

        @JvmStatic
        fun newInstance(): NearByPermissionDialog = NearByPermissionDialog()
    }

    private lateinit var binding: DialogNearByPermissionBinding

    /**
     * Both get the toggle state at the moment of the press, before dismissal.
     */
    var positiveCallback: ((ignore: Boolean) -> Unit)? = null
    var negativeCallback: ((ignore: Boolean) -> Unit)? = null

    /**
     * Both start false.
     */
    private var commitNow = false
    private var backKeyEnabled = false

    /**
     * Starts false, so the toggle shows no icon until the first tap.
     */
    private var ignoreChecked = false

    override fun getLayoutId(): Int = R.layout.dialog_near_by_permission

    /**
     * These accessors keep the base class settings in local fields.
     */
    override fun isCommitNow(): Boolean {
        return commitNow
    }

    override fun setCommitNow(commitNow: Boolean) {
        this.commitNow = commitNow
    }
    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }
    override fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        this.backKeyEnabled = backKeyEnabled
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvIgnore.setTextColor(darkUtils.getTextAlpha60Color())
        binding.btnNegative.setTextColor(darkUtils.getButtonTextColor())
    }

    override fun getCustomView(): View {
        binding = DialogNearByPermissionBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnPositive.onClick {
            // The callback runs before dismissAllowingStateLoss, so it still sees the fragment
            // attached.
            positiveCallback?.invoke(ignoreChecked)
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            negativeCallback?.invoke(ignoreChecked)
            dismissAllowingStateLoss()
        }
        // Null when there is no current user or pet list. The == true check then picks the p2
        // text.
        val hasP3 = AppUser.current()?.allPets?.any { it.isTR3OrAbove() }
        binding.tvContent.setText((if (hasP3 == true) R.string.open_bluetooth_permission_p3 else R.string.open_bluetooth_permission_p2).getString2())
        binding.tvIgnore.setText(R.string.tip_ignore_update_now)
        binding.cbIgnore.setOnClickListener { onIgnoreClicked() }

        updateIgnoreIcon()
        notifyRefresh(true)

        // context!! throws if the fragment is not attached. cancelable(false) and
        // canceledOnTouchOutside(false) leave the buttons as the only way out.
        return MaterialDialog.Builder(context!!)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(view, false)
                .build()
    }

    private fun onIgnoreClicked() {
        // Each tap flips the state: two taps return it to false.
        ignoreChecked = !ignoreChecked
        updateIgnoreIcon()
    }

    private fun updateIgnoreIcon() {
        // A null drawable clears the icon, so the unchecked state shows nothing.
        binding.cbIgnore.setImageDrawable(if (ignoreChecked) R.drawable.ic_ignore_choose.getDrawableRes() else null)
    }


    fun show(fg: FragmentManager) {
        show(fg, TAG)
    }
}
