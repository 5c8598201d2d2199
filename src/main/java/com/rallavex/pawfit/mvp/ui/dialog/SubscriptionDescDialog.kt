/*
 * Shows a bottom sheet that compares subscription plans, with a close button and two rows whose
 * premium or basic labels end in a small superscript marker built with TextStyleBuilder. onCreate
 * sets the sheet's theme. onCreateDialog inflates the binding, installs it as the dialog content,
 * wires the views and then calls refresh(true). onRefresh recolours the background, titles,
 * contents and close icon from getDarkUtils, so all of these must exist before it runs. Callers
 * open the sheet through showDialog, which uses TAG as the fragment tag.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseBottomSheetDialogFragment
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.DialogSubscriptionPlansBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2

class SubscriptionDescDialog : BaseBottomSheetDialogFragment() {
    companion object {

        const val TAG = "SubscriptionDescDialog"
    }

    /**
     * Assigned in onCreateDialog; initView and onRefresh read it, so touching it before inflation
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogSubscriptionPlansBinding

    private fun initView(rootView: View) {
        binding.ivClose.onClick {
            dismissAllowingStateLoss()
        }

        // The appended marker gets textSize(9) and superscript(), and the localized label is left
        // unstyled.
        binding.itemWalkDuration.setPremiumText(
            TextStyleBuilder()
                .append(getString2(R.string.walk_duration_premium))
                .append(" \u2460").textSize(9).superscript()
                .build()
        )

        binding.itemWalkUpdate.setBasicText(
            TextStyleBuilder()
                .append(getString2(R.string.automatic))
                .append(" \u2461").textSize(9).superscript()
                .build()
        )
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // selectRes chooses between the two drawables, and the other views here are recoloured
        // from the same getDarkUtils source.
        binding.bg.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_dialog_audio,
                R.drawable.bg_dialog_dark_top_dp_15
            )
        )
        binding.tvTopTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTopTitleDesc.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTitle1.setTextColor(getDarkUtils().getTextAlpha80Color())
        binding.tvTitle2.setTextColor(getDarkUtils().getTextAlpha80Color())
        binding.tvContent1.setTextColor(getDarkUtils().getTextAlpha80Color())
        binding.tvContent2.setTextColor(getDarkUtils().getTextAlpha80Color())

        getDarkUtils().tintImage(binding.ivClose, lightColor = getDarkUtils().getImageTint())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment only applies setStyle before the dialog is created, which is why it is
        // called here rather than in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Inflation has to come before initView and refresh because both go through the lateinit
        // binding.
        binding = DialogSubscriptionPlansBinding.inflate(layoutInflater)
        dialog.setContentView(binding.root)
        initView(binding.root)
        refresh(true)
        return dialog
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }
}
