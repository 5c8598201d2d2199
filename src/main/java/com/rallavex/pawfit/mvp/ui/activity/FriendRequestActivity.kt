/*
 * Shows a friend request in an AcceptFriendFragment inside fl_content, with one fragment for each
 * sender and receiver pair. The companion builds the launch intent, and showAcceptFragment reads
 * the request back from it. initContent adds the first fragment only when the container is empty.
 * onNewIntent stacks a fragment for each new pair on the back stack. The back key pops fragments
 * until one is left, then finishes the activity.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragmentToBackStack
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.ui.fragment.AcceptFriendFragment
import kotlin.jvm.JvmStatic

@StabilityInferred(parameters = 0)
class FriendRequestActivity : BaseSimpleActivity(){
    // toString() of this class is used as the fragment tag
    private data class AccpetFriend(val senderId:Long, val receiverId:Long)
    companion object {
        private const val EXTRA_FRIEND_REQUEST = "FriendRequest"

        @JvmStatic
        fun newIntent(context: Context, friendRequestMessage: FriendRequestMessage): Intent {
            return Intent(context, FriendRequestActivity::class.java).apply {
                // showAcceptFragment reads the message back under this same key with
                // getParcelableExtra.
                putExtra(EXTRA_FRIEND_REQUEST, friendRequestMessage)
            }
        }

        @JvmStatic
        fun newTaskIntent(
            context: Context,
            message: FriendRequestMessage
        ): Intent {
            return newIntent(context, message).apply {
                // Android requires this flag to start an activity from a context that is not an
                // Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_friend_request

    override fun initContent(savedInstanceState: Bundle?) {
        // After state restore the container already holds a fragment, so adding another would
        // duplicate it.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            showAcceptFragment(intent)
        }
        darkUtils.applyStatusBarDarkFont(this)
        // onPostUpdate skips the status bar call when isInit is true, because it was already
        // applied on the line above.
        dispatchUpdate(true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBackPress()
                // Returning true consumes the key, so the default back handling does not also run.
                true
            }

            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showAcceptFragment(intent)
    }

    fun handleBackPress() {
        // This keeps the last fragment: with 2 entries it pops to 1, and with 1 entry it finishes
        // instead of showing an empty container.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.executePendingTransactions()
        } else {
            finish()
        }
    }

    private fun showAcceptFragment(intent: Intent?){
        if (intent == null){
            return
        }
        val request = intent.getParcelableExtra<FriendRequestMessage>(
            EXTRA_FRIEND_REQUEST) ?: return
        val acceptFriend = AccpetFriend(request.senderId, request.receiverId)
        // The data class toString gives, for example, "AccpetFriend(senderId=5, receiverId=9)", so
        // a repeated pair finds its existing fragment and is ignored.
        val tag = acceptFriend.toString()
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            addFragmentToBackStack(
                R.id.fl_content,
                AcceptFriendFragment.newInstance(request),
                tag
            )
            // This runs the add now, so the tag lookup and the back stack count see the new
            // fragment at once.
            supportFragmentManager.executePendingTransactions()
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit){
            darkUtils.applyStatusBarDarkFont(this)
        }
    }
}
