/*
 * Shows one pet's badges in five horizontally scrolling groups (daily, lifetime, canidae,
 * challenges, walk), each filled from the current user's badge holder, filtered to this pet and
 * sorted by a pet-specific comparator. initContent checks that the pet id from the intent
 * resolves, registers with EventBus, builds every section through bindBadgeSection and then calls
 * dispatchUpdate(true). onPostUpdate reapplies theme colours and, on later updates, redraws all
 * five adapters, as does a BadgeUpdateMsg for the same pet. Each section has prev/next arrows that
 * scroll by one item, and updateArrowVisibility keeps them shown only while a tap could move the
 * list.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.BadgeConst
import com.rallavex.pawfit.databinding.ActivityPawfitBadgesBinding
import com.rallavex.pawfit.databinding.LayoutBadgesBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.BadgeGroup
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.PetBadgesCompare
import com.rallavex.pawfit.mvp.ui.adapter.BadgeAdapter
import com.rallavex.pawfit.mvp.ui.messenger.message.BadgeUpdateMsg
import com.rallavex.pawfit.mvp.ui.view.MySnapHelper
import com.rallavex.pawfit.mvp.ui.view.StartToStartLinearSmoothScroller
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PawfitBadgesActivity : BaseSimpleActivity() {


    override fun getLayoutResId(): Int = R.layout.activity_pawfit_badges

    private val binding by lazy { ActivityPawfitBadgesBinding.inflate(layoutInflater) }


    private val user by lazy { getCurrentUserRecord() }

    /**
     * Falls back to -1 when the extra is absent; initContent then finishes the screen if no pet
     * matches this id.
     */
    private val petId by lazy {  intent.getLongExtra(EXTRA_PID,-1) }

    /**
     * The adapters and badgesCompare below all read this pet, so none of them should be touched
     * before initContent has confirmed that the pet exists.
     */
    private val pet by lazy { user.getBasePetById(petId) }


    private val dailyAdapter by lazy { BadgeAdapter(pet, BadgeConst.groupDaily) }

    private val lifetimeAdapter by lazy { BadgeAdapter(pet, BadgeConst.groupLifeTime) }

    private val canidaeAdapter by lazy { BadgeAdapter(pet, BadgeConst.groupCanidae) }

    private val walkAdapter by lazy { BadgeAdapter(pet, BadgeConst.groupWalk) }

    private val challengesAdapter by lazy { BadgeAdapter(pet, BadgeConst.groupCallenges) }

    private val badgesCompare by lazy { PetBadgesCompare(pet) }


    /**
     * Colours are read again on every update so a theme switch repaints the screen; on the first
     * update (init true) the adapters are skipped because their data was just set in
     * bindBadgeSection.
     */
    override fun onPostUpdate(init: Boolean) {
        super.onPostUpdate(init)
        binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvPoint.setTextColor(darkUtils.getTextPrimaryColor())
        binding.cardPetInfo.setBackgroundTint(darkUtils.getCardColor())
        binding.ivGoRight.setTint(darkUtils.getArrowColor())
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.layoutCanidae.tvSubTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.layoutDaily.tvSubTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.layoutLifetime.tvSubTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.layoutWalk.tvSubTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.layoutChallenges.tvSubTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.vSplit1.setBackgroundColor(darkUtils.getDecLineColor())
        binding.vSplit2.setBackgroundColor(darkUtils.getDecLineColor())
        binding.vSplit3.setBackgroundColor(darkUtils.getDecLineColor())
        binding.vSplit4.setBackgroundColor(darkUtils.getDecLineColor())
        if(!init){
            dailyAdapter.notifyDataSetChanged()
            lifetimeAdapter.notifyDataSetChanged()
            canidaeAdapter.notifyDataSetChanged()
            walkAdapter.notifyDataSetChanged()
            challengesAdapter.notifyDataSetChanged()
        }

    }

    override fun createView(): View {
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Finishing before registering means the EventBus may never see this activity, which is
        // why onRecycle checks isRegistered first.
        if(user.getBasePetById(petId) == null){
            finish()
            return
        }
        EventBus.getDefault().register(this)
        initView()
        dispatchUpdate(true)

    }

    private fun initView() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }

        binding.ivPetHeader.refreshFrom(pet)
        binding.tvPetName.text = pet.name

        bindBadgeSection(binding.layoutDaily, dailyAdapter, BadgeConst.groupDaily)
        bindBadgeSection(binding.layoutLifetime, lifetimeAdapter, BadgeConst.groupLifeTime)

        // Invitee pets get no canidae section and lose the divider next to it, and their points
        // row below is hidden as well.
        if (pet.isInviteePet) {
            binding.layoutCanidae.root.visibility = View.GONE
            binding.vSplit1.visibility = View.GONE
        } else {
            bindBadgeSection(binding.layoutCanidae, canidaeAdapter, BadgeConst.groupCanidae)
            binding.layoutCanidae.root.visibility = View.VISIBLE
        }

        bindBadgeSection(binding.layoutChallenges, challengesAdapter, BadgeConst.groupCallenges)
        bindBadgeSection(binding.layoutWalk, walkAdapter, BadgeConst.groupWalk)
        if (pet.isInviteePet) {
            binding.tvPoint.text = ""
            binding.ivGoRight.visibility = View.GONE
            binding.ivProfilePoint.visibility = View.GONE
            binding.tvPoint.visibility = View.GONE
        }else{
            binding.ivGoRight.visibility = View.VISIBLE
            binding.ivProfilePoint.visibility = View.VISIBLE
            binding.tvPoint.visibility = View.VISIBLE
            // The total sums the points of the pet badges that apply to this pet; for example,
            // badges worth 10, 20 and 5 show "35".
            binding.tvPoint.text =  pet.petBadgeHolder
                .petBadges
                .filter { it.isForPet(pet) }
                .sumOf { it.points }
                .toString()

            binding.clPetInfo.onClick {
                runOnce { startActivity(PawfitPointsListActivity.createIntent(this,petId))}
            }
        }

    }

    private fun bindBadgeSection(
        layout: LayoutBadgesBinding,
        adapter: BadgeAdapter,
        group: BadgeGroup
    ) {
        // Created on the first arrow tap and shared by that section's prev and next buttons, so
        // each section has its own scroller.
        val smoothScroller by lazy {
            StartToStartLinearSmoothScroller(
                layout.rvBadges.context,
                100
            )
        }
        // A group missing from badgesByGroup yields an empty list. This snapshot is captured by
        // the arrow handlers and the scroll listener, so their bounds do not follow later data
        // changes.
        val badges = user.badgeHolder.badgesByGroup[group]
            ?.filter { it.isForPet(pet) }
            .orEmpty()
            .sortedWith(badgesCompare)

        layout.rvBadges.run {
            layout.tvSubTitle.text = group.getName.invoke()
            layoutManager = LinearLayoutManager(this@PawfitBadgesActivity, LinearLayoutManager.HORIZONTAL, false)
            // The adapter is attached to the list before its data is set.
            adapter.bindToRecyclerView(this)
            adapter.setNewData(badges)
            adapter.onBadgeClickListener = { requiredBadge, hasAchieved ->
                runOnce {
                    startActivity(
                        BadgesActivity.newIntent(
                            this@PawfitBadgesActivity,
                            petId,
                            requiredBadge.id,
                            hasAchieved
                        )
                    )
                }
            }
            //对齐
            MySnapHelper().attachToRecyclerView(this)
            // The cast holds because a LinearLayoutManager was assigned just above.
            val manager = layout.rvBadges.layoutManager as LinearLayoutManager
            layout.flPrev.onClick {
                // When no item is fully visible this returns -1, and nothing scrolls; with first
                // fully visible item 4, the target becomes 3.
                val firstItem = manager.findFirstCompletelyVisibleItemPosition()
                if (firstItem > 0) {
                    smoothScroller.targetPosition = (firstItem - 1)
                    smoothScroller.isSlowScrollEnabled = true
                    manager.startSmoothScroll(smoothScroller)
                }
            }
            layout.flNext.onClick {
                // This scrolls only when the last fully visible item is not the final badge and is
                // above index 1; for example, with 8 badges and last fully visible 3, the target
                // is 2, while a last index of 1 or -1 does nothing.
                val lastItem = manager.findLastCompletelyVisibleItemPosition()
                if (lastItem < badges.size - 1) {
                    if(lastItem - 1 > 0){
                        smoothScroller.targetPosition = (lastItem - 1)
                        smoothScroller.isSlowScrollEnabled = true
                        manager.startSmoothScroll(smoothScroller)
                    }
                }
            }
            // With three or fewer badges both arrows stay hidden and no scroll listener is added;
            // otherwise the list starts at position 0, so only next is shown at first.
            if (badges.size <= 3) {
                layout.flPrev.visibility=View.GONE
                layout.flNext.visibility = View.GONE
            } else {
                layout.flPrev.visibility = View.GONE
                layout.flNext.visibility = View.VISIBLE
                // Both callbacks recheck the arrows so that they update during a drag and again
                // once the list settles after a snap or smooth scroll.
                layout.rvBadges.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        updateArrowVisibility(manager, layout, badges)
                    }
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        updateArrowVisibility(manager, layout, badges)
                    }
                })
            }
        }
    }


    private fun updateArrowVisibility(manager: LinearLayoutManager, binding: LayoutBadgesBinding,badges: List<BadgeRecord>) {
        val lastItem = manager.findLastCompletelyVisibleItemPosition()
        // These use the same conditions as the click handlers, so an arrow shows only when tapping
        // it would scroll; with 8 badges, next shows for last index 3 and hides for 7 or for 1.
        binding.flNext.visibility = if (lastItem < badges.size - 1 && lastItem - 1 > 0) View.VISIBLE else View.GONE
        val firstItem = manager.findFirstCompletelyVisibleItemPosition()
        binding.flPrev.visibility = if (firstItem > 0) View.VISIBLE else View.GONE
    }


    /**
     * Runs on the main thread because it touches adapters; null messages and messages for other
     * pets are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(msg: BadgeUpdateMsg?){
        msg?.let {
            if(it.pid == petId) {
                dailyAdapter.notifyDataSetChanged()
                lifetimeAdapter.notifyDataSetChanged()
                canidaeAdapter.notifyDataSetChanged()
                walkAdapter.notifyDataSetChanged()
                challengesAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Unregisters only when registered, since initContent returns early for an unknown pet before
     * registering.
     */
    override fun onRecycle() {
        EventBus.getDefault().run {
            if(isRegistered(this@PawfitBadgesActivity)){
                unregister(this@PawfitBadgesActivity)
            }
        }
        super.onRecycle()
    }


    companion object {
        private const val EXTRA_PID = "pid"

        @JvmStatic
        fun newIntent(context: Context, l: Long): Intent {
            val intent = Intent(context, PawfitBadgesActivity::class.java)
            intent.putExtra(EXTRA_PID,l)
            return intent
        }
    }
}
