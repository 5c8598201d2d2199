package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.mvp.ui.fragment.TemperatureSettingFragment
import com.rallavex.pawfit.mvp.ui.fragment.BaseTemperatureSettingFragment
import kotlin.jvm.JvmStatic

/**
 * Hosts [TemperatureSettingFragment] for the owner's pet (the invitee's read-only page is
 * InviteeTemperatureSettingActivity).
 */
class TemperatureSettingActivity : BaseSimpleActivity() {
    companion object {
        private const val PET_ID_EXTRA = "PetId"

        @JvmStatic
        fun createIntent(context: Context, petId: Long): Intent {
            return Intent(context, TemperatureSettingActivity::class.java)
                .putExtra(PET_ID_EXTRA, petId)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_empty

    override fun initContent(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the old fragment.
        supportFragmentManager.findFragmentById(R.id.fl_root) ?: run {
            addFragment(R.id.fl_root, BaseTemperatureSettingFragment.newInstance(intent.getLongExtra(PET_ID_EXTRA, -1)))
        }
    }

    /** Leaving with a changed threshold sends it to the tracker first (as the bind settings' step does). */
    override fun onBackKeyIntercept(): Boolean? {
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_root) as? BaseTemperatureSettingFragment
        return if (fragment?.isEditing == true) true.also { fragment.saveSettings() } else null
    }
}
