/*
 * Shows a bottom dialog holding a DatePickLayout set up from currentTime, minTime and maxTime.
 * createContentView inflates the layout and stores the header binding, which onDialogCreate later
 * fills with the title and the cancel and save labels. Saving reports the picker's year, month and
 * date to onDateSelectedListener and then closes the dialog, and cancelling only closes it.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomDateBinding
import com.rallavex.pawfit.databinding.RvHeaderBottomDialogBinding
import com.rallavex.pawfit.ext.getString2
import java.util.Calendar

/**
 * 底部日期dialog
 */
@StabilityInferred(parameters = 0)
class BottomDateDialog(
    val title: String,
    // 当前日期
    val currentTime: Calendar,
    // 最小日期
    private val minTime: Calendar,
    // 最大日期
    private val maxTime: Calendar
) : BottomDialog() {


    /**
     * Set by createContentView and read by onDialogCreate, so that call must come first or the
     * lateinit access throws.
     */
    lateinit var headerBinding: RvHeaderBottomDialogBinding

    /**
     * 日期选中监听
     */
    var onDateSelectedListener: ((year: Int, month: Int, date: Int) -> Unit)? = null


    private val layoutRes = R.layout.dialog_bottom_date

    override fun getContentViewId(): Int {
        return layoutRes
    }

    override fun createContentView(context: Context): View? {
        val binding = DialogBottomDateBinding.inflate(LayoutInflater.from(context))
        headerBinding = binding.includeHeaderBottomDialog
        return binding.root
    }

    override fun onDialogCreate(view: View, dialog: Dialog) {
        headerBinding.tvTitle.text = title
        headerBinding.tvNegative.text = getString2(R.string.choice_cancel)
        headerBinding.tvPositive.text = getString2(R.string.save)
        // The three Calendar arguments are passed as given, with no check here that minTime lies
        // before maxTime.
        val layoutDate = view.findViewById<DatePickLayout>(R.id.layout_date).apply {
            setupWheels(currentTime, minTime, maxTime)
        }
        // Year, month and date are read from the picker when the button is tapped, not when the
        // dialog opens; with no listener set, nothing is reported.
        headerBinding.tvPositive.onClick {
            onDateSelectedListener?.let {
                it(
                    layoutDate.getSelectedYear(),
                    layoutDate.getSelectedMonth(),
                    layoutDate.getSelectedDate()
                )
            }
            // Unlike the cancel handler, this dismiss is not wrapped in a try, so an exception
            // here propagates; the dialog closes whether or not a listener is set.
            dialog.dismiss()
        }
        headerBinding.tvNegative.onClick {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }
}
