/*
 * Bottom-sheet dialog for picking a pet's age as a year and a month count. The binding is created
 * in createContentView and read in onDialogCreate, so the first must have run before the second.
 * Confirming passes the picker's current year and month to the registered callback and closes the
 * dialog.
 */
package com.rallavex.pawfit.mvp.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomAgeBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.view.BottomDialog

class BottomAgeDialog(
    private val year: Int,
    private val month: Int
) : BottomDialog() {

    private lateinit var binding: DialogBottomAgeBinding

    override fun getContentViewId() = R.layout.dialog_bottom_age

    override fun createContentView(context: Context): View? {
        binding = DialogBottomAgeBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onDialogCreate(view: View, dialog: Dialog) {
        binding.includeHeaderBottomDialog.tvTitle.text = getString2(R.string.hint_pet_age)
        binding.includeHeaderBottomDialog.tvNegative.text = getString2(R.string.choice_cancel)
        binding.includeHeaderBottomDialog.tvPositive.text = getString2(R.string.choice_ok)

        // only preselect when a valid age was passed in
        if (year >= 0 && month > 0) {
            binding.layoutAge.setAge(year, month)
        }

        binding.includeHeaderBottomDialog.tvNegative.onClick {
            dialog.dismiss()
        }

        // The listener is read at tap time, so setListener may be called any time before
        // confirming; with none set, OK only dismisses.
        binding.includeHeaderBottomDialog.tvPositive.onClick {
            listener?.invoke(binding.layoutAge.selectedYear, binding.layoutAge.selectedMonth)
            dialog.dismiss()
        }
    }

    private var listener: ((Int, Int) -> Unit)? = null

    fun setListener(
        listener: (Int, Int) -> Unit
    ) {
        this.listener = listener
    }
}
