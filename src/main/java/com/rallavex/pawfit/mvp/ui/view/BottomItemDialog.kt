/*
 * Shows a list of text items in the bottom dialog, with an optional title header, and reports the
 * tapped row's position and text to the listener before dismissing. The view binding is created in
 * createContentView, which createDialog calls before onDialogCreate, so the binding is ready when
 * onDialogCreate uses it. setItemListener can be called any time before a tap, because the click
 * handler reads the field only when it fires.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomItemBinding
import com.rallavex.pawfit.ext.createDividerDecoration
import com.rallavex.pawfit.mvp.ui.adapter.RvBottomItemsAdapter

class BottomItemDialog(
    private val title: String? = null,
    private val items: List<CharSequence>
) : BottomDialog() {

    private lateinit var binding: DialogBottomItemBinding
    private var listener: ((Int, CharSequence) -> Unit)? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_bottom_item
    }

    override fun createContentView(context: Context): View? {
        binding = DialogBottomItemBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }


    override fun onDialogCreate(view: View, dialog: Dialog) {
        // Tapping the parent layout closes the dialog without calling the listener.
        binding.llParent.onClick { dialog.dismiss() }
        binding.rvItems.run {
            val adapter = RvBottomItemsAdapter(items)
            adapter.setOnItemClickListener { _, _, position ->
                listener?.invoke(position, adapter.data[position])
                dialog.dismiss()
            }
            // With a null title the header is hidden; otherwise only the title shows, and its
            // negative and positive buttons are hidden.
            if (title == null) {
                binding.flHeader.visibility = View.GONE
            } else {
                binding.flHeader.visibility = View.VISIBLE
                binding.header.tvTitle.text = title
                binding.header.tvNegative.visibility = View.GONE
                binding.header.tvPositive.visibility = View.GONE
            }
            binding.rvItems.adapter = adapter
            binding.rvItems.addItemDecoration(createDividerDecoration(R.drawable.dev_line_full))
        }

    }

    override fun showDialog(dialog: LifecyclDialog) {
        val d = dialog.dialog
        super.showDialog(dialog)
        // Replaces the base MATCH_PARENT x WRAP_CONTENT size set in super with MATCH_PARENT in
        // both directions, so the window fills the screen.
        d.window?.setLayout(-1, -1)
    }

    fun setItemListener(listener: (Int, CharSequence) -> Unit) {
        this.listener = listener
    }
}
