/*
 * Profile screen variant that, after the base setup, hides the auth-history item and shows the
 * subscription, ID and QR code items, with the subscription item opening the subscription status
 * screen.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick

class UserProfileActivity : BaseUserProfileActivity() {
    private fun initSubscriptionView() {
        binding.includeContentUserProfile.ppivAuthHistory.visibility = View.GONE
        binding.includeContentUserProfile.ppivSubscription.visibility = View.VISIBLE
        binding.includeContentUserProfile.ppivSubscription?.onClick {
            runOnce {
                startActivity(SubscriptionStatusActivity.newIntent(this))
            }
        }
        binding.includeContentUserProfile.ppivPawfitId.visibility = View.VISIBLE
        binding.includeContentUserProfile.ppivQrcode.visibility = View.VISIBLE
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // The base setup runs first so the profile views exist before this class adjusts them.
        super.initContent(savedInstanceState)
        initSubscriptionView()
    }
}
