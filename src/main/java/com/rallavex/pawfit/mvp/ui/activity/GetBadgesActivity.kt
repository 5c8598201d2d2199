/*
 * Shows a newly earned badge in a GetBadgesFragment inside fl_root, with one fragment for each pid
 * and badge id pair and an optional step count. Each launch or new intent adds a fragment to the
 * back stack unless that tag already exists. finishIfEmpty then closes the activity if nothing is
 * on the back stack, such as when the badge extra is missing. The back key pops fragments until
 * one remains, then finishes.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.FragmentEmptyBinding
import com.rallavex.pawfit.ext.addFragmentToBackStack
import com.rallavex.pawfit.ext.setLightNavigationBar
import com.rallavex.pawfit.ext.setNavigationBarColor2
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import com.rallavex.pawfit.mvp.ui.fragment.GetBadgesFragment
import kotlin.jvm.JvmStatic

@StabilityInferred(parameters = 0)
class GetBadgesActivity : BaseViewBindingActivity<FragmentEmptyBinding>() {

    companion object {
        private const val TAG = "GetBadgesActivity"
        private const val EXTRA_BADGE = "Badge"
        private const val EXTRA_STEPS = "Steps"
        private const val EXTRA_PID = "Pid"

        @JvmStatic
        fun newIntent(context: Context,pid: Long, badge: BadgeRecord, steps: Long?): Intent {
            return Intent(context, GetBadgesActivity::class.java).apply {
                // The flag is set on every intent, so any context can start the activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_BADGE, badge)
                // A null step count is left out; the reader maps a missing value to -1 and then
                // back to null.
                if (steps != null) {
                    putExtra(EXTRA_STEPS, steps)
                }
                putExtra(EXTRA_PID,pid)
            }
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        this.setNavigationBarColor2(Color.parseColor("#212121"))
        this.setLightNavigationBar(false)
        // After state restore the container already holds the fragment, so none is added again.
        if (supportFragmentManager.findFragmentById(R.id.fl_root) == null) {
            showBadgesFragment(intent)
        }
        // If the intent had no badge, nothing was added, the count stays 0, and the activity
        // closes.
        finishIfEmpty()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBackPress()
                true
            }

            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showBadgesFragment(intent)
        // A new intent with no badge or a duplicate tag adds nothing, so this finishes only if the
        // stack is still empty.
        finishIfEmpty()
    }

    fun handleBackPress() {
        // With 2 entries this pops to 1, and with 1 entry it finishes rather than leaving fl_root
        // empty.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.executePendingTransactions()
        } else {
            finish()
        }
    }

    private fun showBadgesFragment(intent: Intent?){
        if (intent == null){
            return
        }
        val badge = intent.getParcelableExtra<BadgeRecord>(EXTRA_BADGE) ?: return
        val pid = intent.getLongExtra(EXTRA_PID, -1L)
        // For example, pid 7 and badge id 42 give "7-42", and a missing pid gives "-1-42".
        val tag = "$pid-${badge.id}"
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            // -1 means no step count was passed
            val step = intent.getLongExtra(EXTRA_STEPS, -1).let {
                if (it == -1L) null else it
            }
            addFragmentToBackStack(
                R.id.fl_root,
                GetBadgesFragment.newInstance(pid,badge,step),
                tag
            )
            // This runs the add now, so finishIfEmpty sees the new entry in backStackEntryCount.
            supportFragmentManager.executePendingTransactions()
        }
    }

    fun finishIfEmpty() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        }
    }
}
