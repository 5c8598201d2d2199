/*
 * Shows a version's name and optional content text in a dialog that cannot be cancelled from
 * outside, with a positive button that hands the version to VersionAction and a negative button
 * that only closes it. The version travels through the fragment arguments: create() stores it and
 * the lazy property reads it back on first use. getCustomView must run before createDialog,
 * because createDialog reads the binding it inflates.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogVersionBinding
import com.rallavex.pawfit.mvp.holder.VersionAction
import com.rallavex.pawfit.mvp.model.jsonbean.Version
import kotlin.jvm.JvmStatic

class VersionDialog : BaseSimpleDialogFragment() {
    private val layoutRes = R.layout.dialog_version
    private lateinit var binding: DialogVersionBinding
    /**
     * Null if the dialog was built without create() or the arguments lack the key; the views then
     * get no name and the content is hidden.
     */
    private val version: Version? by lazy { arguments?.getParcelable<Version>(ARG_VERSION_KEY) }

    companion object {
        const val TAG = "VersionDialog"

        @JvmStatic
        fun create(version: Version): VersionDialog {
            val fragment = VersionDialog()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_VERSION_KEY, version)
            }
            return fragment
        }

        private const val ARG_VERSION_KEY = "version"
    }

    fun showDialog(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun getCustomView(): View {
        binding = DialogVersionBinding.inflate(layoutInflater)
        return binding.root
    }

    override val defaultWidth: Float? get() {
        return 281F
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnPositive.onClick {
            // The version may still be null here; it is passed on as is.
            VersionAction.handleVersion(requireContext(), version)
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }
        // Content that is null or only whitespace hides the text view; otherwise it is shown
        // trimmed, so "  notes \n" becomes "notes".
        version?.extras?.content?.takeIf { !it.isBlank() }?.let {
            binding.tvContent.text = it.trim()
        } ?: let {
            binding.tvContent.visibility = View.GONE
        }
        binding.tvVersionName.text = version?.versionName

        // Both cancel flags are off, so the two buttons are the way this dialog closes itself.
        return MaterialDialog.Builder(requireContext())
            .customView(view, false)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .build()
    }

}
