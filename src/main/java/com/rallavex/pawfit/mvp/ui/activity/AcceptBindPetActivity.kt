/*
 * Shows an incoming pet-binding request as a fragment inside fl_content, keeping one fragment per
 * pair of bindUserId and trackerId. Intents built by createIntent or createNewTaskIntent carry a
 * BindPetMessage. initContent and onNewIntent both pass the intent to handleIntent, which puts a
 * new fragment on the back stack under a tag made from that pair. The back key pops those
 * fragments one at a time and closes the activity when one is left.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityFriendRequestBinding
import com.rallavex.pawfit.ext.addFragmentToBackStack
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.BindPetMessage
import com.rallavex.pawfit.mvp.ui.fragment.AcceptBindPetFragment

class AcceptBindPetActivity : BaseViewBindingActivity<ActivityFriendRequestBinding>() {

    companion object {
        private const val EXTRA_BIND_PET_INFO = "BindPetInfo"

        @JvmStatic
        fun createIntent(context: Context, message: BindPetMessage): Intent {
            val intent = Intent(context, AcceptBindPetActivity::class.java)
            intent.putExtra(EXTRA_BIND_PET_INFO, message)
            return intent
        }

        @JvmStatic
        fun createNewTaskIntent(context: Context, message: BindPetMessage): Intent {
            val intent = createIntent(context, message)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    /**
     * Returns quietly on a null intent or a missing extra. The tag is the data class string, e.g.
     * BindPetInfo(bindUserId=5, trackerId=9), so the same request arriving twice finds its
     * fragment and adds nothing.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val bindPetMessage: BindPetMessage =
            intent.getParcelableExtra(EXTRA_BIND_PET_INFO) ?: return
        val bindPetInfo =
            BindPetInfo(bindPetMessage.bindUserId, bindPetMessage.trackerId).toString()
        if (supportFragmentManager.findFragmentByTag(bindPetInfo) == null) {
            addFragmentToBackStack(
                R.id.fl_content,
                AcceptBindPetFragment.newInstance(bindPetMessage),
                bindPetInfo
            )
            // Runs the add at once so the fragment is attached before any later intent checks its
            // tag.
            supportFragmentManager.executePendingTransactions()
        }

    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit) {
            getDarkUtils().applyStatusBarDarkFont(this)
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Reads the launch intent only when the container is empty, so a fragment restored after
        // recreation is not added a second time.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            handleIntent(intent)
        }
        getDarkUtils().applyStatusBarDarkFont(this)
        dispatchUpdate(true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleBack() {
        // With three requests stacked, back goes to two and then to one. The last one finishes the
        // activity instead of leaving an empty container.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.executePendingTransactions()
        } else {
            finish()
        }
    }

    private data class BindPetInfo(
        val bindUserId: Long,
        val trackerId: Long
    )
}
