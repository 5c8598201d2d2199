/*
 * Placeholder view that reserves vertical space equal to the height returned by
 * getStatusBarHeight() and draws no content of its own.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import com.rallavex.pawfit.ext.getStatusBarHeight

import kotlin.jvm.JvmOverloads

/**
 * 状态栏占位View
 */
class StatusBarHolderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * 宽度沿用传入的测量规格，高度固定为 getStatusBarHeight() 的值
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getStatusBarHeight(), MeasureSpec.EXACTLY))
    }

    /**
     * Overridden without calling super, so only the background, if any, is painted.
     */
    override fun onDraw(canvas: Canvas) {
        //do nothing
    }
}
