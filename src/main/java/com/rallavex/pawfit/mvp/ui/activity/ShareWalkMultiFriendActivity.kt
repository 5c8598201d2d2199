/*
 * Lets the user pick up to six walk friends to share with, starting from an ID array passed in the
 * intent and handing the final ID array back as the activity result. The IDs passed in are
 * resolved to friend records from the current AppUser, and a WalkFriendsListFragment hosted in
 * fl_content holds the live selection. The fragment asks shouldSelectFriend before each toggle,
 * and the activity enforces the size limit there. Back and the toolbar navigation both go through
 * the exit dialog holder, which reads isEditing to compare the original IDs with the fragment's
 * current selection.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityShareSelectedWalkFriendsBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.findWalkFriendById
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendSelectedCallback
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendSelectedInitCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.WalkFriendsListFragment

/**
 * 多好友选择控件
 */

class ShareWalkMultiFriendActivity : BaseSimpleActivity(), OnWalkFriendSelectedCallback,
    OnWalkFriendSelectedInitCallback, HasEditListener {

    private lateinit var binding: ActivityShareSelectedWalkFriendsBinding
    var listFragment: WalkFriendsListFragment? = null
    private val layoutId = R.layout.activity_share_selected_walk_friends
    /**
     * Lazy because the intent is only usable once the activity exists; the value is null when the
     * caller passed no extra.
     */
    private val selectedSetsLazy = lazy {
        intent.getLongArrayExtra(EXTRA_SELECTED_SET)
    }

    private val selectedSets get() = selectedSetsLazy.value

    private val exitDialogHolderLazy = lazy {
        OnEditExitDialogHolder(this)
    }

    private val exitDialogHolder get() = exitDialogHolderLazy.value

    override fun createView(): View {
        binding = ActivityShareSelectedWalkFriendsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().run {
            applyToolbarBackground(binding.tbTitle)
        }
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener(::onNavigationClick)
        binding.btnOk.setOnMultiClick {
            // With no fragment attached this returns an empty ID array instead of failing.
            val selected = listFragment?.getSelectedFriends() ?: emptySet()
            setResult(RESULT_OK, Intent().apply {
                putExtra(EXTRA_SELECTED_SET, selected.map { it.id }.toLongArray())
            })
            finish()
        }

        binding.ivAddWalkFriend.setOnMultiClick {
            runOnce {
                startActivity(
                    SearchWalkFriendActivity.createIntent(
                        this
                    )
                )
            }
        }
    }

    private fun showExitDialog() {
        exitDialogHolder.exitAfterEditCheckFor(this)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initFragment()
        dispatchUpdate(true)
    }

    private fun initFragment() {
        initTitle()
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than adding a second list into fl_content.
        var fragment = supportFragmentManager.findFragmentById(R.id.fl_content) as? WalkFriendsListFragment
        listFragment = fragment
        if (fragment == null) {
            fragment = WalkFriendsListFragment.newInstance(true, 2)
            listFragment = fragment
            addFragment(R.id.fl_content, fragment)
        }
    }


    override fun shouldSelectFriend(friends: WalkFriendRecord, hasSelected: Boolean): Boolean {
        val selects = listFragment?.getSelectedFriends() ?: emptySet()
        // Only adding is capped: with 6 already selected, tapping an unselected friend shows the
        // dialog and is refused, while tapping a selected friend to remove it is always allowed.
        return if (!hasSelected && selects.size >= 6) {
            val dialogFragment = AppInfoDialogFragment.Builder()
                .setSignalMode(true)
                .setContentRes(R.string.live_share_out_of_size)
                .setPositiveRes(R.string.choice_ok)
                .build2()
            dialogFragment.showDialog(supportFragmentManager)
            false
        } else {
            true
        }
    }

    /**
     * The back key goes through the same exit check as the toolbar navigation button.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    private fun onNavigationClick(view: View) {
        showExitDialog()
    }

    override fun getSelectedFriends(): List<WalkFriendRecord> {
        val user = AppUser.getUser()
        // IDs with no matching friend on the current user are dropped by mapNotNull, so the list
        // can be shorter than the array passed in.
        val ids = selectedSets?.toList()
        return ids.orEmpty().mapNotNull {
            user.findWalkFriendById(it)
        }

    }

    override fun onRecycle() {
        super.onRecycle()
    }

    override val isEditing: Boolean get() {
        // Reports no edit until the fragment is added, since before then there is no selection to
        // compare against.
        return if (listFragment?.isAdded == true) {
            val origin = selectedSets ?: LongArray(0)
            val now = listFragment?.getSelectedFriends() ?: emptySet()
            val newer = now.map { it.id }.toSet()
            // A different count means an edit; with equal counts, one original ID missing is
            // enough. Example: origin [1,2] against current {2,3} gives true because 1 is not in
            // the current set.
            if (origin.size != newer.size) {
                true
            } else
                origin.any {
                    it !in newer
                }
        } else {
            false
        }
    }

    companion object {
        /**
         * long[]
         */
        private const val EXTRA_SELECTED_SET = "SelectedSet"

        @JvmStatic
        fun createIntent(context: Context, selected: LongArray) =
            Intent(context, ShareWalkMultiFriendActivity::class.java).apply {
                putExtra(EXTRA_SELECTED_SET, selected)
            }

        @JvmStatic
        fun parseSelectedSet(intent: Intent?): LongArray {
            // Callers reading the result get an empty array, never null, when the intent or the
            // extra is missing.
            return intent?.getLongArrayExtra(EXTRA_SELECTED_SET) ?: longArrayOf()
        }
    }
}
