/*
 * Shows the current user's family friends as a selectable list with a "Family" header and sends
 * the chosen friends to ShareLocationViewModel to share location with them. initContent wires the
 * views, observes WalkFriendListViewModel for friend loading and errors, and observes
 * ShareLocationViewModel for share results. The user's share status decides the start state: a
 * Host has existing friends preselected, and a Friend closes the screen. onStart either asks the
 * view model for a remote friend refresh behind a loading dialog or rebuilds the list straight
 * from the user record. The OK button shows the loading dialog, and a share callback hides it
 * again; a success tag finishes with RESULT_OK.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityShareLocationFriendBinding
import com.rallavex.pawfit.databinding.LayoutShareLocationFriendEmptyBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.showAltToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.WalkFriendsAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.ChoosePetShareDialog
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkFriendListViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@StabilityInferred(parameters = 0)
class ShareLocationFriendListActivity : BaseSimpleActivity() {
    private lateinit var binding: ActivityShareLocationFriendBinding
    private val walkFriendListViewModel: WalkFriendListViewModel by viewModel()
    private val dialogHolder: LoadingDialogHolder by lazy { LoadingDialogHolder(this) }
    private val walkFriendsAdapter: WalkFriendsAdapter by lazy { WalkFriendsAdapter(true) }
    /**
     * Holds the last list handed to the adapter; refreshFriendList replaces it on every rebuild.
     */
    private var friendItems: List<HeaderItemEntry<WalkFriendRecord>> = arrayListOf()
    private val blackView: View by lazy {
        binding.rvFriends.inflateItemView(R.layout.fragment_empty)
    }
    /**
     * Resolved on first access and kept for the activity's lifetime, whereas onStart and
     * refreshFriendList call getCurrentUserRecord() again each time.
     */
    private val userRecord: UserRecord by lazy { getCurrentUserRecord() }
    private val shareLocationViewModel: ShareLocationViewModel by viewModel()
    /**
     * Inflated against rvFriends on first use; onPostUpdate or refreshFriendList may be the first
     * to touch it.
     */
    private val emptyViewBinding: LayoutShareLocationFriendEmptyBinding by lazy { binding.rvFriends.inflateWith(LayoutShareLocationFriendEmptyBinding::inflate) }
    /**
     * Built once and reused each time the adapter reports that the selection limit was reached.
     */
    private val overCountDialogFragment: AppInfoDialogFragment by lazy { AppInfoDialogFragment.Builder().setContentRes(R.string.over_count_share_location).setPositiveRes(R.string.choice_ok).setSignalMode(true).build2() }
    override fun getLayoutResId(): Int =
        R.layout.activity_share_location_friend

    override fun createView(): View {
        binding = ActivityShareLocationFriendBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Reapplies the dark-theme colours to the toolbar, the two empty-state texts and the root
     * background.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        emptyViewBinding.tvEmpty1.setTextColor(getDarkUtils().getTextAlpha60Color())
        emptyViewBinding.tvEmpty2.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()

        walkFriendListViewModel.run {
            error.observe(this@ShareLocationFriendListActivity, ::onShareError)
            requestFinished.observe(this@ShareLocationFriendListActivity, ::onLoadingFinished)
            friends.observe(this@ShareLocationFriendListActivity, ::onFriendsLoaded)
        }

        shareLocationViewModel.run {
            shareSuccess().observe(this@ShareLocationFriendListActivity, ::onShareSuccess)
            shareFailure().observe(this@ShareLocationFriendListActivity, ::onShareFailure)
        }

        // The button starts disabled and is re-enabled only by the Host branch below or by
        // onSelectionChanged.
        setOkButtonEnabled(false)

        // A Host already shares with some friends, so those are preselected and the button is
        // enabled at once. A Friend status closes the screen before the list is used.
        userRecord.shareLocationStatus.status.let {
            if (it is ShareLocationStatus.Status.Host) {
                walkFriendsAdapter.selectedFriends.addAll(it.friends)
                setOkButtonEnabled(true)
            } else if (it is ShareLocationStatus.Status.Friend) {
                finish()
            }
        }

        // A Host keeps the button enabled even after clearing every selection. With no status,
        // selecting one friend enables it and deselecting back to zero disables it again.
        walkFriendsAdapter.onSelectionChanged = {
            userRecord.shareLocationStatus.status.let {
                if (it is ShareLocationStatus.Status.Host) {
                    setOkButtonEnabled(true)
                } else if (it is ShareLocationStatus.Status.Friend) {
                    finish()
                } else {
                    setOkButtonEnabled(walkFriendsAdapter.selectedFriends.isNotEmpty())
                }
            }
        }

        dispatchUpdate(true)
    }

    override fun onStart() {
        super.onStart()
        // Reads a fresh user record on every start, so the screen closes if the status became
        // Friend while it was in the background.
        if (getCurrentUserRecord().shareLocationStatus.status is ShareLocationStatus.Status.Friend) {
            finish()
            return
        }
        // The remote path shows the loading dialog; requestFinished or error hides it, and the
        // friends observer rebuilds the list.
        if (getCurrentUserRecord().needToRefreshFriends) {
            dialogHolder.showLoadingDialog()
            walkFriendListViewModel.refreshFriends()
        } else {
            refreshFriendList()
        }
    }

    /**
     * After the toast, the list is still rebuilt from the locally stored family friends.
     */
    private fun onShareError(e: Throwable) {
        showAltToastText(e.getErrorMessage())
        dialogHolder.hideLoadingDialog()
        refreshFriendList()
    }

    private fun onLoadingFinished(unit: Unit) {
        dialogHolder.hideLoadingDialog()
    }

    /**
     * The pair's contents are ignored; the list is rebuilt from the current user record.
     */
    private fun onFriendsLoaded(pair: Pair<List<*>, List<*>>) {
        refreshFriendList()
    }

    /**
     * Only the "SuccessShareToFriend" tag hides the dialog and ends the screen with RESULT_OK; any
     * other tag changes nothing here.
     */
    private fun onShareSuccess(success: TagSuccess) {
        if (success.tag == "SuccessShareToFriend") {
            dialogHolder.hideLoadingDialog()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * "ErrorCannotShare" closes the screen without a message, while the other two tags keep it
     * open and show the error text.
     */
    private fun onShareFailure(failure: TagThrowable) {
        val e = failure.throwable
        when (failure.tag) {
            "ErrorCannotShare" -> {
                dialogHolder.hideLoadingDialog()
                finish()
            }
            "ErrorStartShared" -> {
                dialogHolder.hideLoadingDialog()
                showAltToastText(e.getErrorMessage())
            }
            "FailShareToFriend" -> {
                dialogHolder.hideLoadingDialog()
                showAltToastText(e.getErrorMessage())
            }
        }
    }

    private fun initToolbar() {
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        // The add-friend icon leads to a pet's QR sharing screen rather than to the list.
        binding.ivAddFriend.onClick { clickFriendToShare() }
    }

    private fun initView() {
        initToolbar()
        // Caps the selection at four friends; going past it fires onMaxReached, which shows the
        // over-count dialog.
        walkFriendsAdapter.maxSelectCount = 4
        walkFriendsAdapter.onMaxReached = {
            overCountDialogFragment.showDialog(supportFragmentManager)
        }
        walkFriendsAdapter.bindToRecyclerView(binding.rvFriends)
        binding.btnOk.onClick {
            // toList takes a separate copy, so later selection changes do not alter the list
            // passed to shareToFriends.
            val selectedFriends = walkFriendsAdapter.selectedFriends.toList()

            dialogHolder.showLoadingDialog()

            shareLocationViewModel.shareToFriends(selectedFriends)
        }
    }

    private fun refreshFriendList() {
        // Only family friends are listed. For example, three family friends give four items: one
        // header and three data rows. None gives an empty list, which hides the OK button.
        val familyFriends = getCurrentUserRecord().familyFriends

        val items = buildList<HeaderItemEntry<WalkFriendRecord>> {
            if (familyFriends.isNotEmpty()) {
                add(HeaderItemEntry.HeaderItem(getString2(R.string.Family)))
                for (item in familyFriends) {
                    add(HeaderItemEntry.DataItem(item))
                }
            }
        }

        friendItems = items

        walkFriendsAdapter.setNewData(friendItems)

        // Hide the OK button when there is no family to share with
        binding.btnOk.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE

        walkFriendsAdapter.emptyView = emptyViewBinding.root
    }

    /**
     * The background colour follows the enabled state, so the disabled look needs no separate
     * styling.
     */
    private fun setOkButtonEnabled(enable: Boolean) {
        if (enable) {
            binding.btnOk.isEnabled = true
            binding.btnOk.setBackgroundColor(getColor2(R.color.colorPrimaryDark))
        } else {
            binding.btnOk.isEnabled = false
            binding.btnOk.setBackgroundColor(getColor2(R.color.colorButtonDisable))
        }
    }

    /**
     * With no pets the screen closes. One pet opens its QR screen directly, and several pets open
     * a picker dialog first.
     */
    private fun clickFriendToShare() {
        val pets = userRecord.pets

        if (pets.isEmpty()) {
            finish()
            return
        }

        if (pets.size == 1) {
            // Returns without navigating if there is no first pet or its pid is null.
            val petId = pets.getOrNull(0)?.pid ?: return
            runOnce {
                startActivity(PetShareQrcodeActivity.buildIntent(this, petId))
            }
        } else {
            ChoosePetShareDialog.newInstance().apply {
                onPetSelected = { pet ->
                    val activity = this@ShareLocationFriendListActivity
                    activity.runOnce {
                        // Uses the captured activity because inside apply, this refers to the
                        // dialog.
                        activity.startActivity(PetShareQrcodeActivity.buildIntent(activity, pet.pid))
                    }
                }
                showDialog(supportFragmentManager)
                setPets(pets)
            }
        }
    }

    companion object {
        /**
         * Carries no extras; the screen reads everything it needs from the current user record.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent =
            Intent(context, ShareLocationFriendListActivity::class.java)
    }
}
