package com.rallavex.pawfit.mvp.holder

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

/**
 * Shows an update dialog whose text says this model needs a newer app. It is built the same way as
 * the general update dialog: the positive button runs VersionAction.prompt with the given context,
 * and the negative button cancels. Callers can pass a fragment, which uses its child fragment
 * manager, or an activity, which uses its support manager.
 */
object UpdateForUnSupportModelDialogHolder {
    private fun startUpdate(context: Context) {
        VersionAction.prompt(context)
    }

    @JvmStatic
    fun show(context: Context, fg: FragmentManager): AppInfoDialogFragment {
        val dialog = AppInfoDialogFragment.Builder()
                .setContentRes(R.string.update_app_to_support_model)
                .setPositiveRes(R.string.Update)
                .setPositiveListener { startUpdate(context) }
                .setNegativeRes(R.string.choice_cancel)
                .build2()
        dialog.show(fg, null)
        return dialog
    }

    @JvmStatic
    fun showUnsupportedModelDialogForFragment(fragment: Fragment): AppInfoDialogFragment {
        // requireContext throws if the fragment is not attached to a context.
        return show(fragment.requireContext(), fragment.childFragmentManager)
    }

    @JvmStatic
    fun showUnsupportedModelDialogForActivity(activity: AppCompatActivity): AppInfoDialogFragment {
        return show(activity, activity.supportFragmentManager)
    }
}
