/*
 * Shows one badge, looked up by id in the current user's badge holder, and dims its icon when the
 * caller says the pet has not achieved it. Colors for the light or dark theme are applied in
 * onPostUpdate. That pass runs after the views are filled and again on later updates.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityBadgesBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * One badge of a pet, opened from a badge row of [PawfitBadgesActivity]: its icon, name,
 * description and points. A badge the pet has not achieved yet shows its icon dimmed.
 */
class BadgesActivity : BaseSimpleActivity() {

    companion object {
        private const val EXTRA_PID = "pid"
        private const val EXTRA_BADGE_ID = "badgeId"
        private const val EXTRA_ACHIEVED = "achieved"

        /** Icon alpha of a badge not achieved yet. */
        private const val NOT_ACHIEVED_ALPHA = 0.35f

        /**
         * The badge is looked up by badgeId alone. hasAchieved only decides the icon's alpha.
         */
        @JvmStatic
        fun newIntent(context: Context, pid: Long, badgeId: Long, hasAchieved: Boolean): Intent {
            return Intent(context, BadgesActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
                putExtra(EXTRA_BADGE_ID, badgeId)
                putExtra(EXTRA_ACHIEVED, hasAchieved)
            }
        }
    }

    private lateinit var binding: ActivityBadgesBinding

    override fun getLayoutResId(): Int = R.layout.activity_badges

    override fun createView(): View {
        binding = ActivityBadgesBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        // A badge id the user's badge list does not know closes the screen.
        val badge = getCurrentUserRecord().badgeHolder
            .findBadge(intent.getLongExtra(EXTRA_BADGE_ID, -1L))
            ?: run {
                finish()
                return
            }
        // A missing flag reads as false, so the icon starts dimmed.
        val achieved = intent.getBooleanExtra(EXTRA_ACHIEVED, false)
        binding.tbTitle.title = badge.title
        binding.ivBadge.setImageDrawable(badge.icon)
        // A badge not achieved gets alpha 0.35, which shows the icon at about a third of full
        // opacity.
        binding.ivBadge.alpha = if (achieved) 1f else NOT_ACHIEVED_ALPHA
        binding.tvBadgeName.text = badge.title
        // The description view shows displayName, while both the name view and the toolbar show
        // title.
        binding.tvBadgeDesc.text = badge.displayName
        // Points get a leading plus sign, for example 20 becomes "+20".
        binding.tvBadgePoints.text = "+${badge.points}"
        // This starts the first color pass in onPostUpdate with isInit true. It runs only once a
        // badge was found, because the missing-badge path has already returned.
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Colors are read from getDarkUtils on each update, so a later update repaints the
        // toolbar, the page background and all three texts in the current theme.
        val darkUtils = getDarkUtils()
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tvBadgeName.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvBadgeDesc.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvBadgePoints.setTextColor(darkUtils.getTextPrimaryColor())
    }
}
