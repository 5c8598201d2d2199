/*
 * Hosts the walk friends list and, when opened in pick mode, returns the tapped friend to the
 * caller. The result carries only the friend's id, and getWalkFriendFromIntent turns it back into
 * a record by searching the current user's walk friends. The pick mode flag is passed to the
 * fragment, which decides whether a tap picks or browses. The add button opens the walk friend
 * search through runOnce.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityWalkFriendsListBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.findWalkFriendById
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendSelectedListener
import com.rallavex.pawfit.mvp.ui.fragment.WalkFriendsListFragment

/**
 * The walk friends list (WalkFriendsListFragment). In pick mode a tap on a friend with a Pawfit
 * ID returns that friend (getWalkFriendFromIntent); otherwise a tap opens the friend's profile.
 */
class WalkFriendsListActivity : BaseSimpleActivity(), OnWalkFriendSelectedListener {

    companion object {
        private const val EXTRA_PICK_MODE = "PickMode"
        private const val EXTRA_FRIEND_ID = "FriendId"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, isPickMode: Boolean = false): Intent {
            return Intent(context, WalkFriendsListActivity::class.java)
                .putExtra(EXTRA_PICK_MODE, isPickMode)
        }

        /** The picked friend, looked up among the current user's walk friends. */
        @JvmStatic
        fun getWalkFriendFromIntent(data: Intent?): WalkFriendRecord? {
            // A null intent gives null here, and -1 marks a result with no friend id, so both end
            // as null; a real id can still give null when there is no AppUser instance.
            val id = data?.getLongExtra(EXTRA_FRIEND_ID, -1L) ?: return null
            if (id == -1L) return null
            return AppUser.getInstance()?.findWalkFriendById(id)
        }
    }

    private lateinit var binding: ActivityWalkFriendsListBinding

    override fun getLayoutResId(): Int = R.layout.activity_walk_friends_list

    override fun createView(): View {
        binding = ActivityWalkFriendsListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        binding.ivAddWalkFriend.onClick {
            runOnce {
                startActivity(SearchWalkFriendActivity.createIntent(this))
            }
        }
        // Skipped after recreation, when the restored list is already in fl_content.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            addFragment(
                R.id.fl_content,
                WalkFriendsListFragment.newInstance(intent.getBooleanExtra(EXTRA_PICK_MODE, false))
            )
        }
        dispatchUpdate(true)
    }

    override fun onFriendPicked(friend: WalkFriendRecord) {
        // Only the id is returned, and the caller resolves it again with getWalkFriendFromIntent.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FRIEND_ID, friend.id))
        finish()
    }
}
