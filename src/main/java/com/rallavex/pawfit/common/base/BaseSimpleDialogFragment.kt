/*
 * Builds a dialog from a custom view or an inflated layout and sizes it, then tracks dark mode for
 * subclasses. onCreateDialog stores the current theme without a callback, passes the view to the
 * subclass's createDialog and applies the default and custom widths. onStart and
 * onConfigurationChanged detect theme changes and call onDarkModeChanged, which goes through
 * notifyRefresh(false) to onRefresh.
 */
package com.rallavex.pawfit.common.base

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.ext.setSizeDp

/**
 * 包含了一些DarkMode的逻辑，使用时应该重写[onRefresh]，在方法内部统一更新外观代码
 */
abstract class BaseSimpleDialogFragment: BaseDialogFragment() {

    private var darkMode = false

    protected open fun getCustomView(): View? = null

    protected open val defaultWidth: Float?
        get() {
            // Three quarters of the device width, in dp. If the device width converts to 400dp,
            // this gives 300dp. It is recomputed on every read.
            return (getHostActivity().deviceWidth).pxToDp() * 0.75f
        }

    protected open val customWidth: Float? = null

    protected abstract fun getLayoutId(): Int

    private fun updateDarkMode(isInit: Boolean){
        val temp = getDarkUtils().isDark()
        if (isInit){
            darkMode = temp
        } else if (temp != darkMode){
            darkMode = temp
            onDarkModeChanged()
        }
    }

    protected fun onDarkModeChanged(){
        darkMode = getDarkUtils().isDark()
        notifyRefresh(false)
    }

    /**
     * 调用[onRefresh]，onDarkModeChanged时会被调用
     */
    protected fun notifyRefresh(value: Boolean){
        onRefresh(value)
    }

    protected open fun onRefresh(value: Boolean){
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (getDarkUtils().updateOnConfigChanged(newConfig)){
            onDarkModeChanged()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // getCustomView takes precedence. Otherwise the layout is inflated with no parent, so its
        // root's layout params are not applied.
        val view = getCustomView() ?: LayoutInflater.from(activity).inflate(getLayoutId(), null, false)
        AppLog.info("${javaClass.simpleName} onCreateDialog")
        // Stores the theme at creation without a callback, so onStart compares against this value.
        updateDarkMode(true)
        val dialog = createDialog(view, savedInstanceState)
        // Sizing is applied after the subclass has built the dialog.
        dialog.setSizeDp(defaultWidth, customWidth)

        return dialog
    }

    abstract fun createDialog(view: View, savedInstanceState: Bundle?): Dialog

    override fun onStart() {
        super.onStart()
        // Catches a theme change that happened while the dialog was stopped.
        updateDarkMode(false)
    }

    /**
     * 仅在已添加时以允许状态丢失的方式dismiss
     */
    fun dismissSafely(){
        // Does nothing when the fragment is not added. dismissAllowingStateLoss avoids the
        // exception that dismiss raises after state is saved.
        if (isAdded){
            this.dismissAllowingStateLoss()
        }
    }
}
