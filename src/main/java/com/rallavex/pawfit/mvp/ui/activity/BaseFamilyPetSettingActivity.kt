/*
 * Abstract base for pet setting screens, built like the profile base: createView inflates the
 * setting binding and returns its root for subclasses to use through binding, and the page name is
 * fixed as profile_pet_setting.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetSettingBinding
import com.rallavex.pawfit.point.UiPointor

abstract class BaseFamilyPetSettingActivity : BaseSimpleActivity(), UiPointor {
    private val layoutId = R.layout.activity_pet_setting
    protected lateinit var binding: ActivityPetSettingBinding

    override fun createView(): View {
        binding = ActivityPetSettingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getPageName(): String {
        return "profile_pet_setting"
    }
}
