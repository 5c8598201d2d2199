/*
 * Shows friends' location-share requests, with one LocationShareByFriendFragment per host id,
 * taken from the launch intent and from later intents delivered through onNewIntent. The activity
 * registers with EventBus in initContent and unregisters in onRecycle. While registered,
 * ShareLocationRemoveMessage events drop host ids from the set of hosts whose messages arrived.
 * The back key asks a visible share fragment to reject its share instead of popping it. The
 * companion builds the intents that carry the message and the restart flag.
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
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.mvp.ui.fragment.LocationShareByFriendFragment
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationRemoveMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@StabilityInferred(parameters = 0)
class LocationShareByFriendActivity : BaseSimpleActivity() {

    @get:JvmName("layoutIdValue")
    private val layoutId: Int
        get() = R.layout.activity_friend_request

    /**
     * Holds the ids of hosts whose share messages arrived. handleIntent adds an id even when a
     * fragment for that host already exists, and the HashSet ignores duplicates. getSharedHostIds
     * returns this same live set.
     */
    private val sharedHostIds = HashSet<Long>()

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        handleIntent(intent)
        EventBus.getDefault().register(this)
        getDarkUtils().applyStatusBarDarkFont(this)
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // initContent already applies the dark status-bar font, so only later updates (isInit
        // false) apply it again here.
        if (!isInit) {
            getDarkUtils().applyStatusBarDarkFont(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveShareLocation(msg: ShareLocationRemoveMessage?) {
        if (msg == null) {
            return
        }
        // Removing an id that is not in the set does nothing.
        sharedHostIds.remove(msg.hostId)
    }

    /**
     * A share screen opened while the app is not in the foreground is not shown: the activity finishes before any extra is read.
     * A null intent or a missing message changes nothing.
     */
    private fun handleIntent(intent: Intent?) {
        if (!app.isFrontEnd) {
            finish()
            return
        }
        intent?.apply {
            val msg = getParcelableExtra<ShareLocationMsg>(EXTRA_LOCATION_SHARE)
            val restart = getBooleanExtra(EXTRA_RESTART, false)
            msg?.apply {
                sharedHostIds.add(hostId)
                // Each message adds a fragment tagged with MsgTag(hostId).toString(), unless a
                // fragment with that tag is already present for the host.
                if (supportFragmentManager.findFragmentByTag(MsgTag(hostId).toString()) == null) {
                    // Inside msg?.apply, `this` is the ShareLocationMsg, so the activity receiver
                    // is named explicitly and newInstance receives the message itself.
                    this@LocationShareByFriendActivity.addFragmentToBackStack(
                        R.id.fl_content,
                        LocationShareByFriendFragment.newInstance(this, restart),
                        MsgTag(hostId).toString()
                    )
                    // Runs the add now, so the tagged fragment can be found at once. A second
                    // message for the same host that arrives right after then sees it and adds no
                    // duplicate.
                    supportFragmentManager.executePendingTransactions()
                }
            }

        }
    }

    /**
     * Every back press is consumed here and routed through popFragmentOrFinish(true).
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popFragmentOrFinish(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * With check true and a non-empty back stack, a visible share fragment gets rejectShare and
     * nothing is popped. Otherwise one entry is popped, and an empty stack finishes the activity.
     * With check false, at least one entry is kept: a count of 2 pops down to 1, and a count of 1
     * finishes.
     */
    fun popFragmentOrFinish(check: Boolean = false) {
        if (check) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                val visibleFragment = supportFragmentManager.fragments
                    .find { it is LocationShareByFriendFragment && it.isVisible } as? LocationShareByFriendFragment
                if (visibleFragment != null) {
                    visibleFragment.rejectShare()
                    return
                }
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.executePendingTransactions()
            } else {
                finish()
            }
        } else {
            if (supportFragmentManager.backStackEntryCount > 1) {
                // popBackStack is asynchronous, and executePendingTransactions applies it before
                // returning.
                supportFragmentManager.popBackStack()
                supportFragmentManager.executePendingTransactions()
            } else {
                finish()
            }
        }
    }

    override fun onRecycle() {
        EventBus.getDefault().unregister(this)
        super.onRecycle()
    }

    fun getSharedHostIds(): HashSet<Long> {
        return sharedHostIds
    }

    companion object {
        private const val EXTRA_LOCATION_SHARE = "LocationShare"
        private const val EXTRA_RESTART = "Restart"

        @JvmStatic
        fun newIntent(
            context: Context,
            message: ShareLocationMsg,
            restart: Boolean = false
        ): Intent {
            return Intent(context, LocationShareByFriendActivity::class.java).apply {
                putExtra(EXTRA_LOCATION_SHARE, message)
                putExtra(EXTRA_RESTART, restart)
            }
        }

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the activity is started from a
         * context that is not an activity.
         */
        @JvmStatic
        fun newRestartIntent(
            context: Context,
            message: ShareLocationMsg,
            restart: Boolean = false
        ): Intent {
            return newIntent(context, message, restart).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * As a data class, equal friendIds give equal toString output, such as "MsgTag(friendId=5)".
     * This makes the string a stable fragment tag per host.
     */
    private data class MsgTag(
        val friendId: Long
    )

}
