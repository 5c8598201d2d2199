/*
 * Reads the status bar height from BarUtils when the view's context is an Activity, otherwise from
 * getStatusBarHeight(). It then adds that height to a view or reports it as an offset.
 */
package com.rallavex.pawfit.ext

import android.app.Activity
import android.view.View
import com.rallavex.pawfit.common.util.BarUtils

/**
 * 按状态栏高度增加高度和顶部padding
 */
fun View.addStatusBarPadding(){
    val statusBarHeight = if (context is Activity) {
        BarUtils.getStatusBarHeight(context as Activity)
    } else {
        getStatusBarHeight()
    }
    // Needs layoutParams to be set; each call adds the height and padding again.
    this.layoutParams.height += statusBarHeight
    this.setPadding(
        this.paddingLeft,
        this.paddingTop + statusBarHeight,
        this.paddingRight,
        this.paddingBottom
    )
}

val View.statusBarOffset: Int
    get() = if (isInEditMode) {
        0
    } else if (context is Activity) {
        BarUtils.getStatusBarHeight(context as Activity)
    } else {
        getStatusBarHeight()
    }
