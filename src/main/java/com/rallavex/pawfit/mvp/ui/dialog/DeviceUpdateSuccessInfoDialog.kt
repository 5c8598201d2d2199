/*
 * Shows the result of a finished device update: an icon picked from the model string, the version
 * with a "v" prefix, the release text, and one button that dismisses. newInstance packs model,
 * version and version text into the fragment arguments, and the lazy fields read them back on
 * first use. createDialog fills the bound views, asks for the initial refresh and wraps the root
 * view in a MaterialDialog that ignores cancel and outside taps.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingDialogFragment
import com.rallavex.pawfit.databinding.DialogDeviceUpdateSuccessBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel

class DeviceUpdateSuccessInfoDialog : BaseViewBindingDialogFragment<DialogDeviceUpdateSuccessBinding>() {

    companion object {
        private const val TAG = "DeviceUpdateSuccessInfoDialog"

        private const val KEY_MODEL = "Model"

        private const val KEY_VERSION = "Version"

        private const val KEY_VERSION_TEXT = "VersionText"

        @JvmStatic
        fun newInstance(model: String, version: String, versionText: String): DeviceUpdateSuccessInfoDialog {
            return DeviceUpdateSuccessInfoDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_MODEL, model)
                    putString(KEY_VERSION, version)
                    putString(KEY_VERSION_TEXT, versionText)
                }
            }
        }
    }

    /**
     * Each of these three values falls back to an empty string when the arguments or the key are
     * missing. Each is read once and then cached.
     */
    private val model by lazy { arguments?.getString(KEY_MODEL) ?: "" }

    private val version by lazy { arguments?.getString(KEY_VERSION) ?: "" }

    private val versionText by lazy { arguments?.getString(KEY_VERSION_TEXT) ?: "" }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Apply the current light/dark theme colors
        getBinding().clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        getBinding().tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        getBinding().tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    fun showDialog(fg: FragmentManager) {
        // Adding the current time in milliseconds gives every show its own tag, so a lookup by TAG
        // alone will not match a shown instance.
        show(fg, TAG + System.currentTimeMillis())
    }

    override fun createDialog(view: View, save: Bundle?): Dialog {
        // Models outside the Tr1 family get ic_device_p3c when isTr5 matches and ic_device_p3
        // otherwise. Tr1-family models get ic_device_update.
        if (!DeviceModel.isTr1Family(model)) {
            if (DeviceModel.isTr5(model)) getBinding().ivPasswordIcon.setImageResource(R.drawable.ic_device_p3c)
            else getBinding().ivPasswordIcon.setImageResource(R.drawable.ic_device_p3)
        } else
            getBinding().ivPasswordIcon.setImageResource(R.drawable.ic_device_update)
        // A version of "2.1.0" shows as "v2.1.0"; a missing version shows just "v".
        getBinding().tvVersionName.text = "v$version"
        getBinding().tvContent.text = versionText
        getBinding().btnSignal.onClick {
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // requireContext throws if the fragment is not attached.
        return MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }
}
