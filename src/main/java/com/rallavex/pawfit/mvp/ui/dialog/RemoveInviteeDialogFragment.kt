/*
 * Shows a confirmation dialog whose message is formatted from an invitee name and a pet name, with
 * a toggleable ignore option. The names travel in the arguments set by newInstance. The positive
 * button hands the ignore flag to the optional resultListener and posts it to the parent
 * FragmentManager under REQUEST_KEY. The negative button posts only RESULT_CONFIRMED as false, and
 * parseIgnoreResult turns either bundle into a nullable flag. ignoreChecked is written in
 * onSaveInstanceState and read back in createDialog, so the toggle survives recreation.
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
import com.rallavex.pawfit.databinding.DialogRemoveInviteeBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2

class RemoveInviteeDialogFragment : BaseSimpleDialogFragment() {
    private var listener: ((Boolean) -> Unit)? = null
    private lateinit var binding: DialogRemoveInviteeBinding
    private val layoutId = R.layout.dialog_remove_invitee

    private var ignoreChecked = false
    /**
     * Read lazily on first use in createDialog. The !! throws NullPointerException when the
     * fragment was built without newInstance, because the arguments or the key are then missing.
     */
    private val inviteeNameLazy: String by lazy { arguments?.getString(ARG_INVITEE_NAME)!! }
    private val petNameLazy: String by lazy { arguments?.getString(ARG_PET_NAME)!! }

    /**
     * Forwards to listener. It is set through setOnResultListener and invoked only by the positive
     * button.
     */
    protected var resultListener: ((Boolean) -> Unit)?
        get() = listener
        set(value) {
            listener = value
        }

    companion object {
        const val TAG = "RemoveInviteeDialogFragment"
        private const val ARG_INVITEE_NAME = "InviteeName"
        private const val ARG_PET_NAME = "PetName"
        const val REQUEST_KEY = "remove_invitee_request"
        const val RESULT_IGNORE = "result_ignore"
        const val RESULT_CONFIRMED = "result_confirmed"

        @JvmStatic
        fun newInstance(inviteeName: String, petName: String): RemoveInviteeDialogFragment {
            return RemoveInviteeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INVITEE_NAME, inviteeName)
                    putString(ARG_PET_NAME, petName)
                }
            }
        }

        /**
         * A bundle of {confirmed=true, ignore=true} yields true, {confirmed=true} with no ignore
         * key yields false, and {confirmed=false} or a bundle without the confirmed key yields
         * null.
         */
        fun parseIgnoreResult(bundle: Bundle): Boolean? {
            if (!bundle.getBoolean(RESULT_CONFIRMED, false)) {
                return null
            }
            return bundle.getBoolean(RESULT_IGNORE, false)
        }
    }


    fun setOnResultListener(listener: (Boolean) -> Unit) {
        this.resultListener = listener
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvIgnore.setTextColor(darkUtils.getTextSecondaryColor())
        binding.btnNegative.setTextColor(darkUtils.getButtonTextColor())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same RESULT_IGNORE key that createDialog reads from savedInstanceState.
        outState.putBoolean(RESULT_IGNORE, ignoreChecked)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getCustomView(): View {
        binding = DialogRemoveInviteeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // On first creation savedInstanceState is null, so the flag starts false. It has to be
        // restored before refreshIgnoreState so the checkbox image matches.
        ignoreChecked = savedInstanceState?.getBoolean(RESULT_IGNORE) ?: false
        refreshIgnoreState()
        // inviteeName fills the first format argument and petName the second.
        binding.tvContent.text = String.format(getString2(R.string.pet_share_remove_tip), inviteeNameLazy, petNameLazy)
        binding.vIgnore.onClick {
            ignoreChecked = !ignoreChecked
            refreshIgnoreState()
        }
        binding.btnPositive.onClick {
            // The direct callback fires before the fragment result is posted, and both happen
            // before dismissal.
            resultListener?.invoke(ignoreChecked)
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                bundleOf(
                    RESULT_CONFIRMED to true,
                    RESULT_IGNORE to ignoreChecked
                )
            )
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            // The negative path skips resultListener, so only fragment-result listeners learn of
            // the cancellation.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                bundleOf(RESULT_CONFIRMED to false),
            )
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)

        return MaterialDialog.Builder(requireContext())
            .customView(view, false)
            .build()
    }

    /**
     * Checked shows the choose image. Unchecked clears the drawable, so the box appears empty.
     */
    private fun refreshIgnoreState() {
        if (ignoreChecked) {
            binding.cbIgnore.setImageResource(R.drawable.ic_ignore_choose)
        } else {
            binding.cbIgnore.setImageDrawable(null)
        }
    }
}
