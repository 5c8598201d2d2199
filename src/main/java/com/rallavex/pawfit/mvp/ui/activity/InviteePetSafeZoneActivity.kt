/*
 * Hosts the safety-zone fragment for a shared pet whose pid arrives as an intent extra.
 * initContent sets up the toolbar, adds InviteeSafetyZoneFragment for that pid into fl_content,
 * and then requests the first update. The toolbar background is reapplied from darkUtils in
 * onPostUpdate, and getPageName gives UiPointor a fixed page name.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityInviteePetSafeZoneBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.ui.fragment.InviteeSafetyZoneFragment
import com.rallavex.pawfit.point.UiPointor

class InviteePetSafeZoneActivity : BaseSimpleActivity(), InviteePetPage, UiPointor {

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.activity_invitee_pet_safe_zone

    private lateinit var binding: ActivityInviteePetSafeZoneBinding

    private val pidLazy = lazy {
        // The default is -1 when the extra is absent, and that value is passed on to the fragment
        // unchanged.
        intent.getLongExtra(PID_EXTRA,-1L)
    }

    override fun getPageName(): String {
        return "profile_pet_safety_zone"
    }

    override fun getPid(): Long {
        return pidLazy.value
    }

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(v: View) {
        finish()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        setupToolbar()
        // The fragment is added only when the container is empty, so a fragment restored after
        // recreation is kept instead of a second one being stacked on top.
        if (supportFragmentManager.findFragmentById(
               R.id.fl_content
            ) == null
        ) {
            addFragment(R.id.fl_content, InviteeSafetyZoneFragment.create(getPid()))
        }
        dispatchUpdate(true)
    }

    override fun createView(): View {
        ActivityInviteePetSafeZoneBinding.inflate(layoutInflater).apply {
            binding = this
            return this@apply.root
        }
    }

    companion object {
        /**
         * This key is shared by createIntent and pidLazy, so both must use the same name.
         */
        const val PID_EXTRA = "Pid"
        @JvmStatic
        fun createIntent(context: Context, pid: Long) :Intent{
           val intent = Intent(context, InviteePetSafeZoneActivity::class.java)
           intent.putExtra(PID_EXTRA,pid)
           return intent
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
    }
}
