/*
 * Lets the user choose between following the system theme, a fixed normal theme and a fixed dark
 * theme, and previews each choice by recoloring this page before anything is saved. The pending
 * choice lives in selectedMode and is compared with initialMode, and both are read from
 * getDarkUtils() in initContent. The switch, the two mode items and updateModeUi each set
 * selectedMode and then call applyDarkTheme for colors. Only the save button stores the mode and
 * closes the page.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityDarkModeBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.setLightNavigationBar
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView

class DarkModeActivity : BaseViewBindingActivity<ActivityDarkModeBinding>(), HasEditListener {

    /**
     * Built only on the first exit attempt, which comes from either the back key or the toolbar
     * navigation.
     */
    private val exitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    // Theme mode: 0 = follow system, 1 = normal, 2 = dark
    private var initialMode: Int = 0
    /**
     * Starts equal to initialMode, is changed by the switch and the two mode items, and is written
     * out only by saveMode.
     */
    private var selectedMode: Int = 0

    override fun isEdgeToEdge(): Boolean {
        return false
    }

    override fun onBackKeyIntercept(): Boolean {
        // Every back press goes through the exit dialog, and returning true reports the key as
        // handled.
        showExitDialog()
        return true
    }

    override val isEditing: Boolean get() {
        // Becomes true once the preview differs from the stored mode: stored 0 with the dark item
        // tapped gives 2 != 0. Picking the stored mode again makes it false.
        return this.selectedMode != this.initialMode
    }

    private fun showExitDialog() {
        // Hands the holder this activity, which implements HasEditListener through isEditing.
        exitDialogHolder.showExitDialogFor(this)
    }

    private fun saveMode() {
        // Stores the pending mode before closing. Leaving by back or toolbar navigation never
        // reaches this.
        getDarkUtils().setThemeMode(this.selectedMode)
        this.finish()
    }

    private fun updateModeUi() {
        // Brings the switch, the picker's visibility, the highlighted item and the colors into
        // line with selectedMode.
        when (this.selectedMode) {
            1 -> {
                this.binding.spivDarkMode.setCheckedImmediatelyNoEvent(false)
                this.binding.tvTitleSelectMode.visibility = View.VISIBLE
                this.binding.clSelectMode.visibility = View.VISIBLE
                this.binding.itemNormalMode.setItemSelcted(true)
                this.binding.itemDarkMode.setItemSelcted(false)
                this.applyDarkTheme(false)
            }
            2 -> {
                this.binding.spivDarkMode.setCheckedImmediatelyNoEvent(false)
                this.binding.tvTitleSelectMode.visibility = View.VISIBLE
                this.binding.clSelectMode.visibility = View.VISIBLE
                this.binding.itemNormalMode.setItemSelcted(false)
                this.binding.itemDarkMode.setItemSelcted(true)
                this.applyDarkTheme(true)
            }
            else -> {
                // Any value other than 1 or 2, including 0, is treated as follow-system. The
                // picker is hidden, and the highlighted item and the colors mirror the current
                // system dark state.
                this.binding.spivDarkMode.setCheckedImmediatelyNoEvent(true)
                this.binding.tvTitleSelectMode.visibility = View.GONE
                this.binding.clSelectMode.visibility = View.GONE
                val isSysDark = getDarkUtils().isSystemDark(this)
                this.binding.itemNormalMode.setItemSelcted(!isSysDark)
                this.binding.itemDarkMode.setItemSelcted(isSysDark)
                this.applyDarkTheme(isSysDark)
            }
        }
    }

    /**
     * Recolors every themed view on this page from one flag, so each caller only decides dark or
     * light.
     */
    private fun applyDarkTheme(isDark: Boolean) {
        this.binding.vDecLine.setBackgroundColor(
            getColor2(if (isDark) R.color.colorProfileDecLineDark else R.color.colorProfileDecLine)
        )
        this.binding.itemNormalMode.setCurrentDarkMode(isDark)
        this.binding.itemDarkMode.setCurrentDarkMode(isDark)
        this.binding.tvTitleSelectMode.setTextColor(
            getColor2(if (isDark) R.color.colorTextPrimaryWhite else R.color.colorTextPrimaryBlack)
        )
        this.binding.tipDarkMode.setTextColor(
            getColor2(if (isDark) R.color.colorTextPrimaryWhiteAlpha60 else R.color.colorTextPrimaryBlackAlpha60)
        )
        this.binding.llRoot.setBackgroundColor(
            getColor2(if (isDark) R.color.colorBackgroundBlack else R.color.colorBackgroundDark)
        )
        this.binding.clSelectMode.setBackgroundColor(
            getColor2(if (isDark) R.color.colorCardDark else R.color.white)
        )
        // In light mode the toolbar uses the shape_main drawable instead of a flat color.
        if (isDark) {
            this.binding.tbTitle.setBackgroundColor(getColor2(R.color.colorBackgroundBlack))
        } else {
            this.binding.tbTitle.setBackgroundResource(R.drawable.shape_main)
        }
        this.applyItemStyle(this.binding.spivDarkMode, isDark)
        // The navigation bar color and its light flag are switched together with isDark.
        if (isDark) {
            this.window.navigationBarColor = getColor2(R.color.colorBlack)
            this.setLightNavigationBar(true)
        } else {
            this.window.navigationBarColor = getColor2(R.color.colorGreyD6)
            this.setLightNavigationBar(false)
        }
    }

    /**
     * Gives the switch row the same ripple background, text color and divider color as the rest of
     * the page.
     */
    private fun applyItemStyle(item: SwitchProfileItemView, isDark: Boolean) {
        item.setItemBackground(
            getDrawableRes(if (isDark) R.drawable.ripple_bg_dark else R.drawable.ripple_bg_white)
        )
        item.setItemTextColor(
            getColor2(if (isDark) R.color.colorTextPrimaryWhite else R.color.colorTextPrimaryBlack)
        )
        item.setDecLineColor(
            getColor2(if (isDark) R.color.colorProfileDecLineDark else R.color.colorProfileDecLine)
        )
    }

    override fun onPreUpdate(isInit: Boolean) {
        super.onPreUpdate(isInit)
        // Only mode 0 depends on the system, so only then is the page recolored from the current
        // system state. Fixed modes keep their preview.
        if (this.selectedMode == 0) {
            this.applyDarkTheme(getDarkUtils().isSystemDark(this))
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Both fields start from the stored mode, so isEditing stays false until the user changes
        // something.
        this.initialMode = getDarkUtils().getThemeMode()
        this.selectedMode = getDarkUtils().getThemeMode()
        this.updateModeUi()
        this.binding.tbTitle.setupNavigation()
        this.binding.tbTitle.setupTitle()
        // Toolbar navigation leads to the same exit dialog as the back key.
        this.binding.tbTitle.setNavigationOnClickListener {
            this.showExitDialog()
        }
        this.binding.spivDarkMode.onCheckChangeListener = { isChecked, _ ->
            if (isChecked) {
                this.binding.tvTitleSelectMode.visibility = View.GONE
                this.binding.clSelectMode.visibility = View.GONE
                this.binding.itemNormalMode.setItemSelcted(false)
                this.binding.itemDarkMode.setItemSelcted(false)
                this.selectedMode = 0
                this.applyDarkTheme(getDarkUtils().isSystemDark(this))
            } else {
                this.binding.tvTitleSelectMode.visibility = View.VISIBLE
                this.binding.clSelectMode.visibility = View.VISIBLE
                val isPrefDark = getDarkUtils().isSystemDark(this)
                this.selectedMode = if (isPrefDark) {
                    2
                } else {
                    1
                }
                this.binding.itemNormalMode.setItemSelcted(!isPrefDark)
                this.binding.itemDarkMode.setItemSelcted(isPrefDark)
                this.applyDarkTheme(isPrefDark)
            }
        }
        // Tapping an item picks a fixed mode and previews it at once. The switch is left as it is.
        this.binding.itemDarkMode.setOnMultiClick {
            this.binding.itemNormalMode.setItemSelcted(false)
            this.binding.itemDarkMode.setItemSelcted(true)
            this.selectedMode = 2
            this.applyDarkTheme(true)
        }
        this.binding.itemNormalMode.setOnMultiClick {
            this.binding.itemNormalMode.setItemSelcted(true)
            this.binding.itemDarkMode.setItemSelcted(false)
            this.selectedMode = 1
            this.applyDarkTheme(false)
        }
        // Save is the only path that stores selectedMode.
        this.binding.includeSave.tvSave.setOnMultiClick {
            this.saveMode()
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, DarkModeActivity::class.java)
        }
    }
}
