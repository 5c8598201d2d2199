/*
 * Bottom sheet that lets the user pick a three-part time value, capped by a maximum, inside a
 * full-screen dialog window. newInstance packs the title, the starting triple and the cap into the
 * fragment arguments, and lazy properties read them back, so the values come from the arguments
 * Bundle rather than from fields. When the binding is created, a copy of the stored triple is
 * handed to the picker layout and the header buttons are wired up. refresh(true) then applies
 * light or dark colours. Confirm passes that same copy to onConfirmListener and dismisses, and
 * cancel dismisses.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.onClick
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogBottomAppendTimeBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.MutableTriple

class BottomSheetAppendTimeDialog :
    BaseViewBindingBottomSheetDialogFragment<DialogBottomAppendTimeBinding>() {

    /**
     * Set by the caller before showing. It is not kept in the arguments, so after the fragment is
     * recreated it is null until set again, and confirm then reports nothing.
     */
    var onConfirmListener: ((time: MutableTriple<Int, Int, Int>) -> Unit)? = null

    private var onCancelListener: (() -> Unit)? = null

    companion object {
        const val TAG = "BottomSheetAppendTimeDialog"

        private const val KEY_TITLE = "title"
        private const val KEY_FIRST = "first"
        private const val KEY_SECOND = "second"
        private const val KEY_THIRD = "third"
        private const val KEY_MAX_DATE = "max_date"

        /**
         * Returns the dialog added under TAG, or null if there is none or the fragment under that
         * tag is of another type.
         */
        @JvmStatic
        fun find(fg: FragmentManager): BottomSheetAppendTimeDialog? {
            return fg.findFragmentByTag(TAG) as? BottomSheetAppendTimeDialog
        }

        /**
         * Each part of the triple is stored as its own Int entry, because the Bundle has no entry
         * type for the triple itself.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            selected: MutableTriple<Int, Int, Int>,
            maxDate: Int
        ): BottomSheetAppendTimeDialog {
            val fragment = BottomSheetAppendTimeDialog()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putInt(KEY_FIRST, selected.first)
            args.putInt(KEY_SECOND, selected.second)
            args.putInt(KEY_THIRD, selected.third)
            args.putInt(KEY_MAX_DATE, maxDate)
            fragment.arguments = args
            return fragment
        }

    }

    private val title by lazy {
        arguments?.getString(KEY_TITLE) ?: ""
    }

    /**
     * Missing arguments fall back to 0 for each part, so a dialog built without newInstance starts
     * at (0, 0, 0). maxDate and title likewise default to 0 and an empty string.
     */
    private val selected by lazy {
        val first = arguments?.getInt(KEY_FIRST, 0) ?: 0
        val second = arguments?.getInt(KEY_SECOND, 0) ?: 0
        val third = arguments?.getInt(KEY_THIRD, 0) ?: 0
        return@lazy MutableTriple(first, second, third)
    }

    private val maxDate by lazy {
        arguments?.getInt(KEY_MAX_DATE, 0) ?: 0
    }

    /**
     * Colours come from getDarkUtils, and isInit is passed on to the picker layout's applyTheme.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.includeHeaderBottomDialog.run {
            clHeader.setBackgroundResource(
                getDarkUtils().selectRes(
                    R.drawable.shape_bottom_dialog,
                    R.drawable.shape_bottom_dialog_dark
                )
            )
            tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvNegative.setTextColor(getDarkUtils().getTextSecondaryColor())
            tvPositive.setTextColor(getDarkUtils().getTextPrimaryColor())
        }
        binding.layoutAppendTime.run {
            setBackgroundColor(getDarkUtils().getBackgroundColor())
            applyTheme(isInit)
        }
    }

    override fun onBindingCreated(view: View) {
        // Work on a copy so the stored selection is only reported on confirm
        val selected = this.selected.copy()

        binding.includeHeaderBottomDialog.tvTitle.text = title
        binding.includeHeaderBottomDialog.tvNegative.text = getString2(R.string.choice_cancel)
        binding.includeHeaderBottomDialog.tvPositive.text = getString2(R.string.choice_ok)
        // The picker gets the copy, and the confirm handler below reports that same object.
        binding.layoutAppendTime.initWithTime(selected, maxDate)
        // The listener runs before dismissal, and only the dismiss is wrapped. An exception from
        // dismissAllowingStateLoss is swallowed, but one from the listener is not.
        binding.includeHeaderBottomDialog.tvPositive.onClick {
            onConfirmListener?.invoke(selected)
            runCatching {
                dismissAllowingStateLoss()
            }
        }

        binding.includeHeaderBottomDialog.tvNegative.onClick {
            // Here the listener call is inside runCatching too, so if it throws, the dismiss is
            // skipped and the error is swallowed.
            runCatching {
                onCancelListener?.invoke()
                dismissAllowingStateLoss()
            }
        }

        refresh(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Stretches the window to full screen width and height instead of the default dialog size.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * Shows the dialog under TAG, which is the tag find looks up.
     */
    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

}
