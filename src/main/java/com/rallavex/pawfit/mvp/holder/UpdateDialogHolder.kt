/*
 * Builds and shows a dialog prompting the user to update the app. Its positive button passes the
 * given context to VersionAction.prompt, and its negative button carries only a cancel label. The
 * two helpers choose the fragment manager: a fragment's child manager or an activity's support
 * manager.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

object UpdateDialogHolder {
    private fun startUpdate(context: Context) {
        VersionAction.prompt(context)
    }

    @JvmStatic
    fun show(context: Context, fg: FragmentManager): AppInfoDialogFragment {
        val dialog = AppInfoDialogFragment.Builder()
                .setContentRes(R.string.update_app_to_type)
                .setPositiveRes(R.string.Update)
                .setPositiveListener { startUpdate(context) }
                .setNegativeRes(R.string.choice_cancel)
                .build2()
        dialog.show(fg, null)
        return dialog
    }

    @JvmStatic
    fun showUpdateDialogForFragment(fragment: Fragment): AppInfoDialogFragment {
        // requireContext throws if the fragment is not attached to a context.
        return show(fragment.requireContext(), fragment.childFragmentManager)
    }

    @JvmStatic
    fun showUpdateDialogForActivity(activity: AppCompatActivity): AppInfoDialogFragment {
        return show(activity, activity.supportFragmentManager)
    }
}
