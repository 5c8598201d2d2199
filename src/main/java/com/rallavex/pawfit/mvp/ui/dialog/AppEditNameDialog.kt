/*
 * Lets the user edit a name, starting from the previous name passed to newInstance. Confirming
 * trims the text. A non-empty result is posted as a fragment result under RESULT_EDIT_NAME on the
 * parent FragmentManager, where getResultName reads it from the Bundle, and it is also passed to
 * the optional listener. The dialog closes whether or not a name was sent. The keyboard's done
 * action reuses the positive button's path, and the keyboard is opened after a short delay once
 * the dialog is built.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogEditNameBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus

class AppEditNameDialog : BaseSimpleDialogFragment() {

    private val layoutId = R.layout.dialog_edit_name

    /**
     * The !! throws if the arguments lack the key, so the dialog must be created through
     * newInstance.
     */
    private val lastNameLazy: Lazy<String> = lazy {
        arguments?.getString(KEY_LAST_NAME)!!
    }

    private val lastName: String
        get() = lastNameLazy.value

    /**
     * This is a second delivery path beside the fragment result and is held only on this instance.
     */
    fun setListener(listener: (String)->Unit) {
        this.listener = listener
    }

    private var listener : ((String)->Unit)? = null

    companion object {
        private const val KEY_NAME = "Name"
        private const val KEY_LAST_NAME = "LastName"

        const val RESULT_EDIT_NAME = "EditName"
        private const val TAG = "AppEditNameDialog"

        @JvmStatic
        fun newInstance(lastName: String): AppEditNameDialog {
            val dialog = AppEditNameDialog()
            val args = Bundle()
            args.putString(KEY_LAST_NAME, lastName)
            dialog.arguments = args
            return dialog
        }

        /**
         * Returns null for a bundle that has no name key.
         */
        fun getResultName(bundle: Bundle): String? {
            return bundle.getString(KEY_NAME)
        }
    }

    private lateinit var binding: DialogEditNameBinding

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.run {
            clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
            btnNegative.setTextColor(getDarkUtils().getButtonTextColor())
            etNickname.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
            etNickname.setHintTextColor(getDarkUtils().getTextDisabledColor())
        }
    }

    /**
     * Runs 200 ms after createDialog, and the activity check keeps that late callback away from a
     * host that is already gone.
     */
    private fun showKeyboard(dialog: AppEditNameDialog) {
        val activity = dialog.activity
        if (activity == null || activity.isDestroyed) {
            return
        }
        binding.etNickname.showKeyboardAndFocus()
    }

    override fun getLayoutId() = layoutId

    override fun getCustomView(): View {
        binding = DialogEditNameBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.etNickname.setText(lastName)
        // With the cursor at the end, typing extends the old name instead of inserting before it.
        binding.etNickname.moveCursorToEnd()
        binding.etNickname.setOnDoneListener {
            // This routes the done key through the same trim, empty check and dismiss as a tap.
            binding.btnPositive.callOnClick()
            true
        }

        binding.btnPositive.onClick {
            // Example: "  Rex " becomes "Rex", while "   " becomes empty, so nothing is delivered
            // but the dialog still closes.
            val name = binding.etNickname.text.toString().trim()
            if (name.isNotEmpty()) {
                parentFragmentManager.setFragmentResult(RESULT_EDIT_NAME, bundleOf(KEY_NAME to name))
                listener?.invoke(name)
            }
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }

        // Wait for the dialog to be shown before requesting the keyboard
        binding.etNickname.postDelayed({ showKeyboard(this) }, 200)

        // Colours are applied after the field has been filled and the buttons wired.
        onRefresh(true)
        return MaterialDialog.Builder(requireContext())
            .customView(view, false)
            .build()
    }

}
