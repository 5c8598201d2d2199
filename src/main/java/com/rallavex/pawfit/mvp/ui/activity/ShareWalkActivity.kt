/*
 * Lets the user choose, for each pet in the current walk, which walk friends the walk is shared
 * with, then sends only the changes to the view model. The walk comes from the status of the user
 * returned by AppUser, and the screen closes at once if that status has no walk record. The friend
 * list is loaded through the view model, and each row is filled from the pet's stored shareFriends
 * when the "SuccessListShare" tag arrives. Tapping a pet opens a multi-friend picker, and its
 * result replaces that pet's list in entries. Done compares entries with the stored lists and
 * sends the differences, while back and navigation go through an exit check that reads isEditing.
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
import com.rallavex.pawfit.databinding.ActivityShareWalkBinding
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.findWalkFriendById
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.RvShareWalkAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShareWalkActivity : BaseSimpleActivity(), HasEditListener {

    private val layoutId = R.layout.activity_share_walk
    private lateinit var binding: ActivityShareWalkBinding

    //init data
    private val user: UserRecord by lazy {
        AppUser.getUser()
    }
    private val pawfitWalkStatus: PawfitWalkStatus by lazy {
        user.pawfitWalkStatus
    }
    /**
     * Set in initContent before any other code reads it.
     */
    private lateinit var pawfitWalkRecord: PawfitWalkRecord
    /**
     * Pet whose picker is open; onActivityResult finds the entry to update by comparing each
     * entry's pet with this value.
     */
    private var selectedPet: IWalkPet? = null

    //share walk
    private val adapter = RvShareWalkAdapter()
    /**
     * Each entry pairs a pet with an editable friend list. The adapter receives this same list, so
     * changes made in onActivityResult show up after notifyItemChanged.
     */
    private val entries = mutableListOf<NormalItemEntry<Pair<IWalkPet, MutableList<WalkFriendRecord>>>>()
    private val viewModel by viewModel<ShareWalkViewModel>()

    private val dialogViewHolder by lazy {
        LoadingDialogHolder(this@ShareWalkActivity)
    }

    private val onExitExitDialogHolder by lazy {
        OnEditExitDialogHolder(this@ShareWalkActivity)
    }

    companion object {
        /**
         * Request code that marks results coming from the friend picker.
         */
        private const val requestCodeFriends = 290

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ShareWalkActivity::class.java)
        }
    }

    /**
     * Returns the additions and removals for each pet, comparing the list in entries with the
     * pet's stored shareFriends. For example, stored {A, B} and current {B, C} give add [C] and
     * remove [A]. Pets with no change, and pets that have no entry yet (before setPets runs), are
     * left out, so both lists are empty until the load succeeds. Lookups depend on equality of
     * IWalkPet and WalkFriendRecord.
     */
    private fun getCurrentUpdatePair(): Pair<List<Pair<IWalkPet, List<WalkFriendRecord>>>, List<Pair<IWalkPet, List<WalkFriendRecord>>>> {
        val addList = mutableListOf<Pair<IWalkPet, List<WalkFriendRecord>>>()
        val removeList = mutableListOf<Pair<IWalkPet, List<WalkFriendRecord>>>()
        val mapper = entries.asSequence()
            .map {
                it.data
            }
            .map {
                it.first to it.second
            }
            .toMap()
        pawfitWalkRecord.pets.forEach { pet ->
            val remoteFriends = pet.walkExtras.shareFriends.toSet()
            val current = mapper[pet]?.toSet()
            if (current != null) {
                val add = mutableListOf<WalkFriendRecord>()
                val remove = mutableListOf<WalkFriendRecord>()
                current.forEach {
                    if (!remoteFriends.contains(it)) {
                        add.add(it)
                    }
                }
                remoteFriends.forEach {
                    if (!current.contains(it)) {
                        remove.add(it)
                    }
                }
                if (add.isNotEmpty()) {
                    addList.add(Pair(pet, add))
                }
                if (remove.isNotEmpty()) {
                    removeList.add(Pair(pet, remove))
                }
            }
        }
        return addList to removeList
    }

    /**
     * The result arrives through the tagSuccess and tagError observers set up in initContent, and
     * both of them hide the loading dialog.
     */
    private fun loadShareData() {
        dialogViewHolder.showLoadingDialog()
        viewModel.loadShareFriends(pawfitWalkRecord)
    }

    private fun showExitDialog() {
        onExitExitDialogHolder.exitAfterEditCheckFor(this)
    }

    /**
     * toMutableList gives each row its own copy of the stored friends, so edits never change
     * shareFriends, and getCurrentUpdatePair can still compare against the original.
     */
    private fun setPets(pets: List<IWalkPet>) {
        this.entries.clear()
        val entries = pets.map {
            NormalItemEntry(
                Pair(
                    it,
                    it.walkExtras.shareFriends.toMutableList()
                )
            )
        }
        this.entries.addAll(entries)
        adapter.setNewData(this.entries)
        binding.guideLayout.tryShowGuide(this.entries)
    }

    override fun createView(): View {
        binding = ActivityShareWalkBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * Theme colours are applied on every update, and on updates after the first, all rows are
     * redrawn as well.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        binding.includeSave.tvSave.setText(R.string.Done)

        // finish() returns Unit, so this closes the screen and leaves initContent when there is no
        // walk.
        val walkRecord = pawfitWalkStatus.walkRecord ?: return finish()
        this.pawfitWalkRecord = walkRecord

        binding.guideLayout.attach(this, binding.rvShare)
        val pets = walkRecord.pets

        // A successful update returns RESULT_OK and closes the screen. A successful load fills the
        // rows from the pets captured above.
        viewModel.tagSuccess.observe(this) {
            if (it.tag == "SuccessUpdateShare") {
                dialogViewHolder.hideLoadingDialog()
                setResult(Activity.RESULT_OK)
                finish()
            } else if (it.tag == "SuccessListShare") {
                dialogViewHolder.hideLoadingDialog()
                setPets(pets)
            }
        }

        // A failed update keeps the screen open and shows a toast. A failed load shows the error
        // view, which offers a retry.
        viewModel.tagError.observe(this) {
            if (it.tag == "ErrorUpdateShare") {
                dialogViewHolder.hideLoadingDialog()
                showToast(it.throwable.getErrorMessage())
            } else if (it.tag == "ErrorListShare") {
                dialogViewHolder.hideLoadingDialog()
                binding.fevError.show(it.throwable.getErrorMessage())
            }
        }

        // Keeps no recycled views of type 0 in the pool.
        binding.rvShare.recycledViewPool.setMaxRecycledViews(0, 0)
        binding.rvShare.disableChangeAnimations()
        adapter.bindToRecyclerView(binding.rvShare)
        adapter.onSharePerformed = setOnSharePerformed@{ pet, friends ->
            // at most 6 friends can be shared with per pet
            if (friends.size >= 6) {
                AppInfoDialogFragment.Builder().setSignalMode(true)
                    .setContentRes(R.string.live_share_out_of_size)
                    .setPositiveRes(R.string.choice_ok)
                    .build2().showDialog(supportFragmentManager)
                return@setOnSharePerformed
            }
            runOnce {
                selectedPet = pet
                // The pet's current friend ids are passed to the picker as a long array.
                startActivityForResult(
                    ShareWalkMultiFriendActivity.createIntent(this,
                    friends.map { it.id }.toLongArray()), requestCodeFriends)
            }
        }

        // Sends the current differences even when both lists are empty.
        binding.includeSave.tvSave.onClick {
            dialogViewHolder.showLoadingDialog()
            val changes = getCurrentUpdatePair()
            val walkId = walkRecord.id
            val add = changes.first
            val remove = changes.second
            viewModel.updateShareFriends(walkId, add, remove)
        }

        loadShareData()
        // The retry starts a new load, then hides the error view.
        binding.fevError.setOnRefreshClickListener {
            loadShareData()
            binding.fevError.animateHide()
        }

        dispatchUpdate(true)
    }

    /**
     * Sends the back key through the same exit check and returns true to consume it.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    /**
     * Only results from the friend picker with RESULT_OK are handled. Ids that findWalkFriendById
     * cannot resolve are dropped, and only the row whose pet equals selectedPet is replaced and
     * redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeFriends && resultCode == Activity.RESULT_OK ) {
            val friends = ShareWalkMultiFriendActivity.parseSelectedSet(data)
            entries.forEachIndexed { index, entry ->
                val pair = entry.data
                val pet = pair.first
                val list = pair.second
                if (pet == selectedPet) {
                    list.clear()
                    list.addAll(friends.toList().mapNotNull {
                        user.findWalkFriendById(it)
                    })
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * True when any pet has an addition or a removal. The exit dialog holder receives this
     * activity, which implements HasEditListener.
     */
    override val isEditing: Boolean get() {
        val changes = getCurrentUpdatePair()
        return !(changes.first.isEmpty() && changes.second.isEmpty())
    }
}
