/*
 * Shows a prompt screen with a register choice and a not-now choice, and reports the user's pick
 * to the caller through the activity result. Tapping register finishes with RESULT_OK. The
 * navigation icon and the not-now button finish without setting a result, so the caller gets the
 * default canceled result. Theme colors come from darkUtils, applied once in initView and again on
 * every onPostUpdate pass.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityNoPetToAuthBinding
import com.rallavex.pawfit.ext.darkUtils

class NoPetToAuthActivity : BaseViewBindingActivity<ActivityNoPetToAuthBinding>() {

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        dispatchUpdate(true)
    }

    private fun initView() {
        binding.tbTitle.setupNavigation()
        updateDarkMode()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        binding.tvRegister.onClick {
            setResult(RESULT_OK)
            finish()
        }
        binding.tvNotNow.onClick {
            finish()
        }
    }

    private fun updateDarkMode() {
        if (darkUtils.isDark()){
            binding.tbTitle.applyDarkStyle()
        }else{
            binding.tbTitle.applyLightStyle()
        }
        darkUtils.applyStatusBarDarkFont(this)
    }

    override fun onPostUpdate(init: Boolean) {
        super.onPostUpdate(init)
        // On the init pass, initView has just run updateDarkMode, so only later passes restyle the
        // toolbar and status bar font to follow a theme change.
        if (!init) updateDarkMode()
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTip.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvNotNow.setTextColor(darkUtils.getTextAlpha90Color())
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, NoPetToAuthActivity::class.java)
        }
    }
}
