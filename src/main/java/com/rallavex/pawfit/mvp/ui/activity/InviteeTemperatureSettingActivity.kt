/*
 * Shows, without editing, the upper and lower temperature alert thresholds of a pet shared with
 * the current user, in that user's chosen unit. createView inflates the binding that initContent
 * relies on. initContent sets up the toolbar, clears both items, fills them from the pet record
 * and finally calls dispatchUpdate(true). onPostUpdate re-applies the toolbar, item and page
 * background colors from the dark-mode helper, passing isInit through to both items.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.InviteeTemperatureSettingBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.Temperature
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit
import com.rallavex.pawfit.mvp.ui.view.PetProfileItemView
import com.rallavex.pawfit.point.UiPointor

/**
 * @details    被邀请用户查看温度设置页
 */
class InviteeTemperatureSettingActivity : BaseSimpleActivity(), InviteePetPage, UiPointor {

    companion object {
        const val EXTRA_PID = "Pid"

        @JvmStatic
        fun newIntent(context: Context, pid: Long): Intent {
            return Intent(context, InviteeTemperatureSettingActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
            }
        }
    }

    /**
     * Assigned only in createView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: InviteeTemperatureSettingBinding

    override fun createView(): View {
        binding = InviteeTemperatureSettingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = R.layout.invitee_temperature_setting

    private val petId: Long by lazy {
        intent.getLongExtra(EXTRA_PID, -1)
    }

    /**
     * Looked up through AppUser rather than getCurrentUserRecord; the id must match an invitee
     * pet, or the !! throws.
     */
    private val pet: InviteePetRecord by lazy {
        AppUser.getCurrentUser().getInviteePetById(petId)!!
    }

    /**
     * Read once, so a unit change made while this page is open shows only after the page is
     * recreated.
     */
    private val temperatureUnit: TemperatureUnit by lazy {
        getCurrentUserRecord().userSettingRecord.currentTemperatureUnit
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        resetTemperatureViews()
        bindTemperatureValues()
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.includeTemperatureSetting.ppivUpperValue.applyTheme(isInit)
        binding.includeTemperatureSetting.ppivLowerValue.applyTheme(isInit)
        binding.includeTemperatureSetting.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    override fun getPageName(): String {
        return "profile_pet_temperature"
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    private fun resetTemperatureViews() {
        // Both items are cleared before bindTemperatureValues sets fresh content.
        binding.includeTemperatureSetting.ppivUpperValue.reset()
        binding.includeTemperatureSetting.ppivLowerValue.reset()
    }

    private fun bindTemperatureValues() {
        bindTemperatureItem(binding.includeTemperatureSetting.ppivUpperValue, pet.upperTemp)
        bindTemperatureItem(binding.includeTemperatureSetting.ppivLowerValue, pet.lowerTemp)
    }

    private fun bindTemperatureItem(view: PetProfileItemView, value: Int) {
        // -1 means no alert threshold is set; stored values are in Celsius
        if (value == -1) {
            view.setContent(getString2(R.string.not_alert))
        } else {
            // Only exactly -1 counts as unset; any other value, negative ones included, is
            // converted. For example, 30 °C with Fahrenheit selected becomes 86 before format2
            // formats it, with 0 passed as its first argument.
            view.setContent(Temperature(value.toDouble(), TemperatureUnit.CELSIUS).convertTo(temperatureUnit).format2(0, true))
        }
    }

    /**
     * Returns -1 when the launch intent carried no id.
     */
    override fun getPid(): Long {
        return petId
    }
}
