/*
 * Abstract base for pet profile screens. createView inflates the profile binding and returns its
 * root view. Subclasses reach the included content section through contentBinding. The reported
 * page name is fixed as profile_pet.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetProfileBinding
import com.rallavex.pawfit.databinding.ContentPetProfileBinding
import com.rallavex.pawfit.point.UiPointor

abstract class BaseFamilyPetProfileActivity : BaseSimpleActivity(), UiPointor {
    private val layoutId = R.layout.activity_pet_profile
    protected lateinit var binding: ActivityPetProfileBinding

    override fun createView(): View {
        binding = ActivityPetProfileBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Reads through the lateinit binding, so using it before createView has run throws.
     */
    protected val contentBinding: ContentPetProfileBinding
        get() = binding.includeContentProfile

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getPageName(): String {
        return "profile_pet"
    }
}
