/*
 * Bottom sheet that shows a list of text items, with an optional title header, in a full-screen
 * dialog window. newInstance stores the title and a copy of the items in the arguments, and lazy
 * properties read them back and feed the items to RvBottomItemsAdapter. Tapping an item reports
 * its position and text to the listener set through setOnItemClickListener, then dismisses the
 * sheet. Tapping the parent layout dismisses without a report. onRefresh applies light or dark
 * colours and, on refreshes other than the first, rebinds the list.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogBottomItemBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.ui.adapter.RvBottomItemsAdapter

class BottomSheetItemDialog :
    BaseViewBindingBottomSheetDialogFragment<DialogBottomItemBinding>() {

    /**
     * Not kept in the arguments, so it is null after recreation until setOnItemClickListener is
     * called again.
     */
    private var onItemClickListener: ((position: Int, item: CharSequence) -> Unit)? = null

    companion object {
        const val TAG = "BottomSheetItemDialog"

        private const val KEY_TITLE = "title"
        private const val KEY_ITEMS = "items"

        @JvmStatic
        fun find(fg: FragmentManager): BottomSheetItemDialog? {
            return fg.findFragmentByTag(TAG) as? BottomSheetItemDialog
        }

        @JvmStatic
        fun newInstance(
            title: String? = null,
            items: List<CharSequence>
        ): BottomSheetItemDialog {
            val fragment = BottomSheetItemDialog()
            val args = Bundle()
            // A null title is stored as null, and the header is later hidden.
            args.putString(KEY_TITLE, title)
            args.putCharSequenceArrayList(KEY_ITEMS, ArrayList(items))
            fragment.arguments = args
            return fragment
        }

    }

    private val adapter by lazy { RvBottomItemsAdapter(items) }

    private val title by lazy {
        arguments?.getString(KEY_TITLE)
    }

    private val items by lazy {
        // Missing arguments give an empty list, so the adapter shows no rows.
        arguments?.getCharSequenceArrayList(KEY_ITEMS)?.toList() ?: emptyList()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Only non-initial refreshes rebind every row.
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
        binding.rvItems.setBackgroundColor(getDarkUtils().getCardColor())
        binding.header.run {
            clHeader.setBackgroundResource(
                getDarkUtils().selectRes(
                    R.drawable.shape_bottom_dialog,
                    R.drawable.shape_bottom_dialog_dark
                )
            )
            tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvNegative.setTextColor(getDarkUtils().getTextSecondaryColor())
        }
    }

    override fun onBindingCreated(view: View) {
        // A tap on the outer parent layout closes the sheet without calling the listener.
        binding.llParent.onClick {
            dismissAllowingStateLoss()
        }
        binding.rvItems.adapter = adapter
        // The item is read from the adapter's data before the sheet closes. For items [A, B],
        // tapping the second row reports (1, B).
        adapter.setOnItemClickListener { _, _, position ->
            onItemClickListener?.invoke(position, adapter.data[position])
            dismissAllowingStateLoss()
        }
        // Without a title the whole header is hidden. With one, only the title shows, because both
        // header buttons are hidden.
        if (title == null) {
            binding.flHeader.visibility = View.GONE
        } else {
            binding.flHeader.visibility = View.VISIBLE
            binding.header.run {
                tvTitle.text = title
                tvNegative.visibility = View.GONE
                tvPositive.visibility = View.GONE
            }
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Stretches the window to full screen width and height instead of the default dialog size.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    fun setOnItemClickListener(listener: (position: Int, item: CharSequence) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Shows the dialog under TAG, which is the tag find looks up.
     */
    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

}
