/*
 * Shows a list dialog built from an array resource passed as an argument, and reports the tapped
 * item as a fragment result under REQUEST_KEY on the parent fragment manager. The result bundle
 * holds both the position and the item text, and getSelectedPosition reads the position back.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.pawfit.ext.darkUtils

class ListOptionsDialogFragment : DialogFragment() {
    
    companion object {
        const val REQUEST_KEY = "list_options_request"
        const val KEY_SELECTED_POSITION = "selected_item_position"
        const val KEY_SELECTED_TEXT = "selected_text"
        const val DIALOG_TAG = "ListOptionsDialog"
        private const val ARG_ITEMS_RES_ID = "items_res_id"
        /**
         * Stores the resource id in arguments, so onCreateDialog reads it again when the fragment
         * is recreated.
         */
        fun newInstance(itemsResId: Int): ListOptionsDialogFragment {
            return ListOptionsDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ITEMS_RES_ID, itemsResId)
                }
            }
        }
        fun getSelectedPosition(bundle: Bundle): Int? {
            // A missing position defaults to -1, which becomes null; real positions start at 0.
            return bundle.getInt(KEY_SELECTED_POSITION, -1).takeIf { it != -1 }
        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, DIALOG_TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Without the argument, the id falls back to 0.
        val itemsResId = arguments?.getInt(ARG_ITEMS_RES_ID) ?: 0
        
        return MaterialDialog.Builder(context)
            .items(itemsResId)
            .theme(darkUtils.dialogTheme)
            .itemsCallback { _, _, position, text ->
                val bundle = bundleOf(
                    KEY_SELECTED_POSITION to position,
                    KEY_SELECTED_TEXT to text.toString()
                )
                // Only a listener registered on the same parent fragment manager for REQUEST_KEY
                // receives this; each tap sets a new result.
                parentFragmentManager.setFragmentResult(REQUEST_KEY, bundle)
            }
            .build()
    }
}
