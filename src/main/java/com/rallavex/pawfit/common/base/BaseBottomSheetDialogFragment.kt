/*
 * Expands a bottom sheet dialog on start and tracks dark mode, sending appearance updates to
 * subclasses through one hook. In onStart, when expansion is wanted, the sheet's behavior is set
 * to expanded and its peek height is set from the sheet's first laid-out height. onStart and
 * onConfigurationChanged both detect theme changes and call onDarkModeChanged, which goes through
 * refresh(false) to onRefresh. The dismiss listener runs after the framework dismiss.
 */
package com.rallavex.pawfit.common.base

import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import cn.rallavex.pawfit.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rallavex.base.ext.onGlobalLayoutOnce
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * 包含了一些DarkMode的逻辑，使用时应该重写[onRefresh]，在方法内部统一更新外观代码
 */
open class BaseBottomSheetDialogFragment: BottomSheetDialogFragment() {

    /**
     * Last dark state seen. It starts false and the isInit branch is never used here, so if the
     * first onStart happens under a dark theme, it counts as a change and onRefresh(false) runs.
     */
    private var darkMode = false

    /**
     * Protected so subclasses can replace or clear it. It runs after super.onDismiss and the log
     * line.
     */
    protected var dismissListener: (()->Unit)? = null

    /**
     * Returns this so the call can be chained, for example before show.
     */
    fun setOnDismissListener(dismissListener: (()->Unit)) :BaseBottomSheetDialogFragment{
        this.dismissListener = dismissListener
        return this
    }


    private var expandOnStart = true

    protected open fun setExpandOnStart(expandOnStart: Boolean) {
        this.expandOnStart = expandOnStart
    }

    /**
     * Read on every onStart, so an override can decide on each start and not just once.
     */
    protected open fun shouldExpandOnStart(): Boolean {
        return expandOnStart
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // onDarkModeChanged runs only when updateOnConfigChanged returns true for the new
        // configuration.
        if (getDarkUtils().updateOnConfigChanged(newConfig)){
            onDarkModeChanged()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLog.info("${javaClass.simpleName} onDismiss")
        dismissListener?.invoke()
    }

    /**
     * With isInit the state is only stored, with no callback. Otherwise onDarkModeChanged fires
     * only when the current value differs from the stored one.
     */
    private fun updateDarkMode(isInit: Boolean){
        val temp = getDarkUtils().isDark()
        if (isInit){
            darkMode = temp
        } else if (temp != darkMode){
            darkMode = temp
            onDarkModeChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        if (shouldExpandOnStart()){
            val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
            // If the dialog is not a BottomSheetDialog, behavior is null, so neither the expansion
            // nor the peek height is applied.
            val behavior = (dialog as? BottomSheetDialog?)?.behavior?.apply {
                this.state = BottomSheetBehavior.STATE_EXPANDED
            }
            // 布局完成后以底部面板的实际高度作为折叠高度
            bottomSheet?.onGlobalLayoutOnce {
                // The listener fires once, so a later change in the sheet's height does not update
                // the peek height.
                behavior?.peekHeight = this.height
            }
        }
        // Runs on every start, even when expansion is off, so a theme change made while the sheet
        // was stopped is caught on return.
        updateDarkMode(false)
    }

    protected fun onDarkModeChanged(){
        // Re-reads the theme so the stored flag matches on the configuration path, which does not
        // go through updateDarkMode.
        darkMode = getDarkUtils().isDark()
        refresh(false)
    }


    protected fun refresh(isInit: Boolean) {
        onRefresh(isInit)
    }

    /**
     * 该方法会被 refresh和onDarkModeChanged回调
     */
    protected open fun onRefresh(isInit: Boolean){
    }
}
