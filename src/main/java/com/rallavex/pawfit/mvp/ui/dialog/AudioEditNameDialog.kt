/*
 * Shows a modal dialog for entering an audio name, prefilled from the fragment arguments and
 * limited by an input filter. create stores the optional default name in the arguments bundle, and
 * showDialog adds the fragment. createDialog wires the field and buttons onto the view that
 * getCustomView inflated, then wraps that view in a MaterialDialog. The confirm button passes the
 * trimmed text to the callback set through setOnConfirmListener, and the close icon calls the
 * cancel callback; both then dismiss the dialog. onRefresh applies colours from getDarkUtils
 * through the same lateinit binding.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogEditAudioNameBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus

class AudioEditNameDialog : BaseSimpleDialogFragment() {
    /**
     * Assigned only in getCustomView, and every other member reads it, so getCustomView must run
     * before onRefresh or createDialog.
     */
    private lateinit var binding: DialogEditAudioNameBinding

    /**
     * Both callbacks are optional; when unset, confirming or closing only dismisses the dialog.
     */
    private var onConfirm: ((String) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.etNickname.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    fun setOnConfirmListener(action:(String) -> Unit) {
        this.onConfirm = action
    }

    fun setOnCancelListener(action:() -> Unit) {
        this.onCancel = action
    }

    private fun showKeyboard() {
        val act: Activity? = getActivity()
        // The keyboard request arrives through a delayed post, so it is dropped if the host
        // activity is gone or destroyed by then.
        if (act == null || act.isDestroyed) {
            return
        }
        binding.etNickname.showKeyboardAndFocus()
    }

    fun showDialog(fg: FragmentManager) {
        this.show(fg, TAG)
    }

    /**
     * Starts false and changes only through setBackKeyEnabled, which is what isBackKeyEnabled
     * reports.
     */
    private var cancelable = false
    override fun isBackKeyEnabled(): Boolean {
        return cancelable
    }

    override fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        cancelable = backKeyEnabled
    }

    override fun getLayoutId(): Int = R.layout.dialog_edit_audio_name

    override fun getCustomView(): View {
        binding = DialogEditAudioNameBinding.inflate(this.layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.tvContent.text = getString2(R.string.AudioName)
        binding.etNickname.filters = arrayOf<InputFilter>(SizeFilterWithTextAndLetter(14))
        // If create got no default name the key is absent, the fallback "" applies and the field
        // starts empty.
        binding.etNickname.setText(arguments?.getString(DefaultNameKey, ""))
        binding.etNickname.moveCursorToEnd()

        // Registered after the initial setText, so only later edits switch the confirm button;
        // blank or whitespace-only text disables it and gives it the grey negative style.
        binding.etNickname.addTextChangedCallback { s, start, before, count ->
            if (s.isNullOrBlank()) {
                binding.btnPositive.isEnabled = false
                binding.btnPositive.setTextColor(view.getColorForView(R.color.colorButtonTextGrey))
                binding.btnPositive.setBackgroundResource(R.drawable.bg_dialog_negative_button)
            } else {
                binding.btnPositive.isEnabled = true
                binding.btnPositive.setTextColor(view.getColorForView(R.color.white))
                binding.btnPositive.setBackgroundResource(R.drawable.bg_dialog_positive_button)
            }
        }
        // The keyboard's done action runs the confirm handler, so the same trim, empty check and
        // dismiss apply to it.
        binding.etNickname.setOnDoneListener {
            binding.btnPositive.callOnClick()
            true
        }
        binding.btnPositive.onClick {
            // Trimming comes first, so input like "  " counts as empty; onConfirm is then skipped
            // but the dialog still hides the keyboard and dismisses.
            val text = binding.etNickname.text.toString().trim()
            if (text.isNotEmpty()) {
                onConfirm?.invoke(text)
            }
            binding.etNickname.hideSoftInput()
            dismissAllowingStateLoss()
        }
        binding.ivClose.onClick {
            onCancel?.invoke()
            dismissAllowingStateLoss()
        }
        // Posted on the field 200 ms later; showKeyboard re-checks the activity when the post
        // runs.
        binding.etNickname.postDelayed({
            showKeyboard()
        }, 200)
        onRefresh(true)
        return MaterialDialog.Builder(context!!)
            .customView(view, false)
            .build()
    }

    companion object {
        private const val TAG: String = "AudioEditNameDialog"
        private const val DefaultNameKey = "DefaultName"

        @JvmStatic
        fun create(defaultName:String? = null) = AudioEditNameDialog().apply {
            arguments = Bundle().apply {
                defaultName?.let {
                    putString(DefaultNameKey, it)
                }
            }
        }
    }
}
