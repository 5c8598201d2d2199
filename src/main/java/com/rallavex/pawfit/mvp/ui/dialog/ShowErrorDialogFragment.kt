/*
 * The message resource id travels in the arguments Bundle that Builder fills, so a copy the system
 * restores still shows it. The dismiss callback is a plain field set after build, so a restored
 * copy has no callback.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R

/**
 * Shows an error message with an OK button; the dismiss callback runs however it closes.
 */
class ShowErrorDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "ShowErrorDialogFragment"
        private const val KEY_MESSAGE = "message"
    }

    class Builder {
        /**
         * Without setMessage the Bundle carries 0 as the message id.
         */
        @StringRes
        private var message: Int = 0

        fun setMessage(@StringRes message: Int): Builder {
            this.message = message
            return this
        }

        fun build(): ShowErrorDialogFragment {
            return ShowErrorDialogFragment().apply {
                arguments = Bundle().apply { putInt(KEY_MESSAGE, message) }
            }
        }
    }

    private var onDismissCallback: (() -> Unit)? = null

    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getInt(KEY_MESSAGE))
            .setPositiveButton(R.string.choice_ok, null)
            .create()
    }

    /**
     * onDismiss runs on every close, whether by the button, the back key or a touch outside.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }
}
