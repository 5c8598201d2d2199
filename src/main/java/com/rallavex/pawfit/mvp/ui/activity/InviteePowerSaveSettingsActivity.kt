/*
 * Shows the tracker power-saving settings of a pet shared with the current user, without letting
 * them be changed. The pet id comes from the intent built by newIntent. The pet record is looked
 * up lazily in the current user's invitee pets. The standard mode switch is always shown. The long
 * battery life row and its tip appear only when that mode is on.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityPowerSaveSettingsBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

/**
 * 被邀请用户查看追踪器省电模式设置页
 */
class InviteePowerSaveSettingsActivity : BaseViewBindingActivity<ActivityPowerSaveSettingsBinding>(),
    InviteePetPage {

    companion object {
        const val EXTRA_PID = "Pid"

        @JvmStatic
        fun newIntent(context: Context, pid: Long): Intent {
            return Intent(context, InviteePowerSaveSettingsActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
            }
        }
    }

    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Falls back to -1 when the intent has no id, and getPid then reports -1 as well.
     */
    private val petId: Long by lazy {
        intent.getLongExtra(EXTRA_PID, -1)
    }

    /**
     * The id must match an invitee pet of the current user, or the !! throws on first access.
     */
    private val pet: InviteePetRecord by lazy {
        user.getInviteePetById(petId)!!
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        setupToolbar()
        bindPowerSaveModes()
    }

    private fun setupToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    private fun bindPowerSaveModes() {
        // Without a tracker the switch shows off, whatever isPowerSavingMode holds.
        binding.spivStandardPowerSaveMode.checkEnable = false
        binding.spivStandardPowerSaveMode.setCheckedImmediatelyNoEvent(
            if (pet.hasTracker()) {
                pet.isPowerSavingMode
            } else {
                false
            }
        )
        // Inside this branch the mode is already true, so the switch ends up checked exactly when
        // the pet has a tracker; for example, mode on with no tracker gives a visible but
        // unchecked row.
        if (pet.isLongBatteryLifeMode) {
            binding.spivLongBatteryLifeMode.setCheckedImmediatelyNoEvent(
                if (pet.hasTracker()) {
                    pet.isLongBatteryLifeMode
                } else {
                    false
                }
            )
            binding.spivLongBatteryLifeMode.checkEnable = false
            binding.spivLongBatteryLifeMode.visibility = View.VISIBLE
            binding.tvTipLongBatteryLifeMode.visibility = View.VISIBLE
        } else {
            binding.spivLongBatteryLifeMode.visibility = View.GONE
            binding.tvTipLongBatteryLifeMode.visibility = View.GONE
        }
    }

    override fun getPid(): Long {
        return petId
    }
}
