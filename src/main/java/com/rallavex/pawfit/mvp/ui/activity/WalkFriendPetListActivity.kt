/*
 * Lists one walk friend's pets with a search box that filters them by name. The friend is found
 * lazily in the current user record from the launching intent, which newIntent builds from a
 * friend id. onStart and every edit of the search text refill the adapter through filterPets, so
 * the list is rebuilt from friend.pets each time. Tapping a row or the add icon opens
 * WalkPetProfileActivity, and onPostUpdate restyles the screen for dark or light mode.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityWalkFriendPetListBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.findWalkFriendFromIntent
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.putWalkFriend
import com.rallavex.pawfit.ext.stopGlideOnScroll
import com.rallavex.pawfit.mvp.ui.adapter.WalkFriendPetListAdapter

class WalkFriendPetListActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityWalkFriendPetListBinding

    private val layoutId = R.layout.activity_walk_friend_pet_list

    private val friend by lazy {
        // The non-null assertion makes the first access throw NullPointerException if the intent
        // names no friend in the current user record; later accesses reuse the cached value.
        getCurrentUserRecord().findWalkFriendFromIntent(intent)!!
    }

    private val walkFriendPetListAdapter by lazy {
        WalkFriendPetListAdapter()
    }

    // Shows all pets of the friend, or only those whose name contains the keyword (case-insensitive)
    private fun filterPets(keyword: CharSequence?) {
        val pets = friend.pets
        // A null or empty keyword shows every pet, so clearing the search restores the full list.
        if (keyword.isNullOrEmpty()) {
            walkFriendPetListAdapter.setNewData(pets)
        } else {
            // For example, keyword "bo" keeps "Bobby" and "RAMBO"; a pet with a null name never
            // matches.
            val list = pets.filter { pet ->
                pet.name?.contains(keyword, true) ?: false
            }
            walkFriendPetListAdapter.setNewData(list)
        }
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        // navigateBack takes a View only so that it fits this listener as a function reference.
        binding.tbTitle.setNavigationOnClickListener(::navigateBack)
        binding.ivAddWalkPet.onClick {
            // Only the friend id is passed here, while a row tap passes the pet's owner and pid.
            startActivity(
                WalkPetProfileActivity.createIntent(
                    this, friend.id
                )
            )
        }
    }

    private fun navigateBack(view: View) {
        finish()
    }

    private fun initView() {
        initTitle()
        binding.rvPets.disableChangeAnimations()
        binding.rvPets.stopGlideOnScroll(this)
        walkFriendPetListAdapter.bindToRecyclerView(binding.rvPets)
        // Filtering runs on each text change using only the full text; start, before and count are
        // ignored.
        binding.viewSearchTitle.edittext.addTextChangedCallback { s, start, before, count ->
            filterPets(s)
        }
        walkFriendPetListAdapter.setOnItemClickListener { adapter, view, i ->
            val record = walkFriendPetListAdapter.data[i]
            // Rows whose record is null are ignored.
            if (record != null) {
                runOnce {
                    startActivity(
                        WalkPetProfileActivity.createIntent(
                            this@WalkFriendPetListActivity,
                            record.owner, record.pid
                        )
                    )
                }
            }
        }
    }

    override fun createView(): View {
        binding = ActivityWalkFriendPetListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // On the first pass the adapter is not refreshed; later updates redraw its rows, for
        // example after a mode change.
        if (!isInit) {
            walkFriendPetListAdapter.notifyDataSetChanged()
        }
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        darkUtils.tintImage(
            binding.viewSearchTitle.iconView,
            darkColor = getColor2(R.color.colorTextSecondlyGrey)
        )
        darkUtils.tintImage(
            binding.viewSearchTitle.cleanEditIconView,
            darkColor = getColor2(R.color.colorTextSecondlyGrey)
        )
        binding.viewSearchTitle.setBackgroundRes(
            darkUtils.selectRes(
                R.drawable.bg_grey_round,
                R.drawable.bg_search_dark_round_dp_7_5
            )
        )
        val edittext = binding.viewSearchTitle.edittext
        edittext.setTextColor(darkUtils.getTextPrimaryColor())
        edittext.setHintTextColor(
            getColor2(
                darkUtils.pickRes(
                    R.color.colorTextPrimaryEditHint,
                    R.color.colorTextSecondlyGrey
                )
            )
        )
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        // true marks this as the initial update.
        dispatchUpdate(true)
    }

    override fun onStart() {
        super.onStart()
        // Filtering again on each start keeps the typed keyword and reloads friend.pets, so
        // changes made on a profile screen show up on return.
        filterPets(binding.viewSearchTitle.content)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, friendId: Long): Intent {
            return Intent(context, WalkFriendPetListActivity::class.java).apply {
                // The friend property later reads this intent back through
                // findWalkFriendFromIntent.
                this.putWalkFriend(friendId)
            }
        }
    }
}
