/*
 * Lets the user pick a pet's sex, male or female, and reports whether the choice differs from the
 * one the fragment was opened with. newInstance stores the starting value in the arguments.
 * initView shows that value, and each row tap updates isMale and toggles the two check marks.
 * isEditing compares the starting value with isMale, and invokeWithSex hands the current choice to
 * a caller. onInit applies the page, ripple, text and divider colours taken from getDarkUtils.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentPetSexBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.point.UiPointor

class PetSexEditFragment : BaseSimpleFragment(), HasEditListener,
    TitleProvider, UiPointor {

    companion object {

        /**
         * Bundle key under which newInstance stores the starting sex.
         */
        private const val KEY_SEX = "Sex"

        @JvmStatic
        fun newInstance(isMale: Boolean): PetSexEditFragment {
            return PetSexEditFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putBoolean(KEY_SEX, isMale)
                }
            }
        }
    }

    override fun getPageName(): String = "profile_pet_sex"

    private lateinit var binding: FragmentPetSexBinding

    override fun getLayoutId(): Int {
        return R.layout.fragment_pet_sex
    }

    /**
     * Null arguments give true, but a bundle without KEY_SEX gives false from getBoolean. lazy
     * reads the value once, so it stays the starting value that isEditing compares against.
     */
    private val maleLazy = lazy {
        arguments?.getBoolean(KEY_SEX) ?: true
    }

    private val isMaleSelected: Boolean
        get() = maleLazy.value

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentPetSexBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Current choice. initView overwrites it from the arguments, so the true default holds only
     * before the view is set up.
     */
    private var isMale: Boolean = true

    override fun initView(view: View, savedInstanceState: Bundle?) {
        updateSexSelection(isMaleSelected)

        binding.rlMale.setOnMultiClick {
            updateSexSelection(true)
        }

        binding.rlFemale.setOnMultiClick {
            updateSexSelection(false)
        }

        // Called here so the colours are applied once the binding exists.
        onInit(true)
    }

    private fun updateSexSelection(value: Boolean) {
        isMale = value
        // The two check marks are always set opposite, so exactly one row shows as selected.
        binding.ivCheckMale.visibility = if (isMale) View.VISIBLE else View.GONE
        binding.ivCheckFemale.visibility = if (isMale) View.GONE else View.VISIBLE

    }

    /**
     * 是否编辑过了
     */
    override val isEditing: Boolean get() {
        // Example: opened with isMale true, tapping female gives true, and tapping male again
        // gives false.
        return isMaleSelected != isMale
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.rlMale.background = getDarkUtils().getRippleBackground()
        binding.rlFemale.background = getDarkUtils().getRippleBackground()
        binding.tvMale.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvFemale.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
    }

    fun invokeWithSex(call: (Boolean) -> Unit) {
        // Runs call synchronously with the current choice, not the starting one.
        call.invoke(isMale)
    }

    /**
     * The title string is resolved on first access and reused after that.
     */
    private val titleLazy = lazy {
        getString2(R.string.hint_pet_sex)
    }

    override val title: String get() {
        return titleLazy.value
    }
}
