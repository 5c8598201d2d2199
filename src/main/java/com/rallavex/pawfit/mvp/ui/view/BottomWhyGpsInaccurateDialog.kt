/*
 * A full-screen bottom sheet that shows a title and explanatory text about location accuracy, with
 * a close icon. onRefresh picks light or dark backgrounds for the root and the content block
 * through darkUtils, and gives both texts the primary text color. onBindingCreated wires the close
 * icon to dismiss the sheet. show adds the sheet under a private tag, so no outside lookup by that
 * tag is offered.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogWhyGpsInaccurateBinding
import com.rallavex.pawfit.ext.darkUtils

/**
 * 展示为什么gps基站定位不准确
 */
class BottomWhyGpsInaccurateDialog :
    BaseViewBindingBottomSheetDialogFragment<DialogWhyGpsInaccurateBinding>() {


    companion object {

        private const val TAG = "BottomWhyGpsInaccurateDialog"

        @JvmStatic
        fun newInstance() : BottomWhyGpsInaccurateDialog{
            return BottomWhyGpsInaccurateDialog()
        }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.shape_bottom_dialog_white_dp25,
                R.drawable.shape_bottom_dialog_black_dp25,
            )
        )
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        // The content text sits on its own tip background, which switches between the light and
        // dark drawables.
        binding.tvContent.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_tip,
                R.drawable.bg_tip_dark2,
            )
        )
    }

    override fun onBindingCreated(view: View) {
        // The base setup runs before the close handler is attached.
        super.onBindingCreated(view)
        binding.ivClose.onClick {
            try {
                // Dismissal tolerates saved state, and any exception it throws is ignored.
                dismissAllowingStateLoss()
            }catch (e:Exception){}
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // Makes the dialog window fill the screen in both directions.
        bottomSheetDialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        return bottomSheetDialog
    }

    fun show(manager : FragmentManager){
        // The tag is private, so this method is the only way the sheet gets added under it.
        super.show(manager, TAG)
    }
}
