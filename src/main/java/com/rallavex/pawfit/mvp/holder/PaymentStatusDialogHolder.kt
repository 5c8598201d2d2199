/*
 * Shows the renew-failure dialogs and routes a renew error string to the matching one.
 * handleRenewError picks one of three show functions by an exact match on the error text. Each
 * show function builds an AppInfoDialogFragment with the same attention icon, title and OK button,
 * and they differ only in the content text. When OK is clicked, the listener looks up the current
 * user's billing item whose identity matches the given one and opens SubscriptionDetailActivity
 * with that item's id. The dialog is shown even when act is null, and the listener then returns
 * without starting anything.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionDetailActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

object PaymentStatusDialogHolder {

    fun showPending(act: BaseSimpleActivity?, fm: FragmentManager, identity: String) {

        AppInfoDialogFragment.Builder()
            .setIconRes(R.drawable.ic_attention)
            .setTitleRes(R.string.fail_to_renew)
            .setContentRes(R.string.error_renew_when_pending)
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .setPositiveListener {
                // With no activity there is nothing to start the detail screen from, so the click
                // ends here.
                if (act == null){
                    return@setPositiveListener
                }
                // The user and billing item are looked up when OK is clicked, not when the dialog
                // is shown. With no current user, the click opens nothing.
                val user = AppUser.currentUser() ?: return@setPositiveListener

                // firstOrNull takes the first match, so with duplicate identities the earliest
                // item in billingItems wins. A null userFlavors or billingItems list, or no match,
                // also ends the click here.
                val billingItem =
                    user.userFlavors?.billingItems?.firstOrNull { it.identity == identity }
                        ?: return@setPositiveListener

                // Here the intent is started directly, while showRecurring and showOutSize pass
                // the same call to act.runOnce.
                act.startActivity(SubscriptionDetailActivity.createIntent(act,billingItem.id))
            }
            .build2()
            .showDialog(fm)
    }

    fun showRecurring(act: BaseSimpleActivity?, fm: FragmentManager, identity: String) {
        AppInfoDialogFragment.Builder()
            .setIconRes(R.drawable.ic_attention)
            .setTitleRes(R.string.fail_to_renew)
            .setContentRes(R.string.error_renew_when_recurring)
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .setPositiveListener {
                if (act == null){
                    return@setPositiveListener
                }
                val user = AppUser.currentUser() ?: return@setPositiveListener

                val billingItem =
                    user.userFlavors?.billingItems?.firstOrNull { it.identity == identity }
                        ?: return@setPositiveListener

                // The lookup is the same as in showPending, but the start is wrapped in
                // act.runOnce instead of being called directly.
                act.runOnce {
                    act.startActivity(SubscriptionDetailActivity.createIntent(act,billingItem.id))
                }
            }
            .build2()
            .showDialog(fm)
    }

    fun showOutSize(act: BaseSimpleActivity?, fm: FragmentManager, identity: String) {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.fail_to_renew)
            .setIconRes(R.drawable.ic_attention)
            .setContentRes(R.string.error_renew_when_outsize)
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .setPositiveListener {
                if (act == null){
                    return@setPositiveListener
                }

                val user = AppUser.currentUser() ?: return@setPositiveListener

                val billingItem =
                    user.userFlavors?.billingItems?.firstOrNull { it.identity == identity }
                        ?: return@setPositiveListener

                act.runOnce {
                    act.startActivity(SubscriptionDetailActivity.createIntent(act,billingItem.id))
                }
            }
            .build2()
            .showDialog(fm)
    }

    /**
     * 处理续费错误结果，如果处理了则返回true，否则返回false
     */
    fun handleRenewError(act: BaseSimpleActivity?, fm: FragmentManager, identity: String, err: String?): Boolean {
        // Matching is exact and case-sensitive, so "pending", null or any other text falls through
        // to false and no dialog is shown.
        when (err) {
            "Pending" -> {
                showPending(act, fm, identity)
                return true
            }
            "Recurring" -> {
                showRecurring(act, fm, identity)
                return true
            }
            "OutSize" -> {
                showOutSize(act, fm, identity)
                return true
            }
        }

        return false

    }
}
