/*
 * Builds a bottom dialog for choosing an appended time. createContentView inflates the layout and
 * keeps the header binding. onDialogCreate then fills the header texts, passes the result of
 * selected.copy() and maxDate to the AppendTimePickLayout, and wires the two header buttons. The
 * confirm listener receives that same triple instance, and the cancel listener is supplied through
 * setCancelListener.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomAppendTimeBinding
import com.rallavex.pawfit.databinding.RvHeaderBottomDialogBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.MutableTriple

/**
 * 底部追加时间的dialog
 */
@StabilityInferred(parameters = 0)
class BottomAppendTimeDialog(
    val title: String,
    val selected: MutableTriple<Int, Int, Int>,
    val maxDate: Int
) : BottomDialog() {


    /**
     * 确认监听
     */
    var onConfirmListener: ((time: MutableTriple<Int, Int, Int>) -> Unit)? = null

    /**
     * 取消监听
     */
    private var onCancelListener: (() -> Unit)? = null


    /**
     * Assigned in createContentView and read in onDialogCreate; if onDialogCreate ran first,
     * reading this lateinit property would throw.
     */
    lateinit var headerBinding: RvHeaderBottomDialogBinding

    private val layoutRes = R.layout.dialog_bottom_append_time

    override fun getContentViewId(): Int {
        return layoutRes
    }

    override fun createContentView(context: Context): View? {
        val binding = DialogBottomAppendTimeBinding.inflate(LayoutInflater.from(context))
        headerBinding = binding.includeHeaderBottomDialog
        return binding.root
    }

    override fun onDialogCreate(view: View, dialog: Dialog) {
        headerBinding.tvTitle.text = title
        headerBinding.tvNegative.text = getString2(R.string.choice_cancel)
        headerBinding.tvPositive.text = getString2(R.string.choice_ok)

        // The picker and the confirm listener share this one instance, so the listener receives
        // the object the picker was given rather than selected itself.
        val reallySelected = selected.copy()

        val timePick = view.findViewById<AppendTimePickLayout>(R.id.layout_append_time)
        timePick.initWithTime(reallySelected, maxDate)
        // The listener runs before the try, so an exception it throws is not swallowed and dismiss
        // is never reached.
        headerBinding.tvPositive.onClick {
            onConfirmListener?.invoke(reallySelected)
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                // 忽略异常
            }
        }
        // Here the listener sits inside the try, so if it throws, the exception is swallowed and
        // dismiss is skipped, leaving the dialog showing.
        headerBinding.tvNegative.onClick {
            try {
                onCancelListener?.invoke()
                dialog.dismiss()
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }

    fun setCancelListener(listener: () -> Unit) {
        onCancelListener = listener
    }
}
