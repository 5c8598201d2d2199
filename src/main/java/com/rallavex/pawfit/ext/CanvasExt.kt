/*
 * Canvas text helpers that place the baseline so the middle of the font's top-to-bottom extent
 * lines up with the rect's vertical center. The helpers differ only in the x they pass to
 * drawText.
 */
package com.rallavex.pawfit.ext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * 绘制文字并且从文字中点垂直居中于rect
 */
fun Canvas.drawTextCenterVertical(text: String, rectF: RectF, paint: Paint) {
    val metrics = paint.fontMetrics
    //保证文本基线中心在rect的中间
    val dy = (rectF.top + rectF.bottom - metrics.top - metrics.bottom) / 2
    // The x position is the rect's center. The horizontal result therefore depends on the paint's
    // own textAlign.
    drawText(text, rectF.centerX(), dy, paint)
}

/**
 * 绘制文字并且从文字中点水平垂直居中于rect
 */
fun Canvas.drawTextCenterBoth(text: String, rectF: RectF, paint: Paint) {
    val metrics = paint.fontMetrics
    //保证文本基线中心在rect的中间
    val dy = (rectF.top + rectF.bottom - metrics.top - metrics.bottom) / 2
    // The x position is shifted left by half of measureTextWidth. This assumes LEFT alignment, but
    // the paint is not set here.
    drawText(text, rectF.centerX() - paint.measureTextWidth(text) / 2, dy, paint)
}

/**
 * 绘制文字并且右对齐于rect内部右侧, 垂直居中
 */
fun Canvas.drawTextRight(text: String, rectF: RectF, paint: Paint) {
    // This changes the caller's paint, and the alignment stays LEFT after the call.
    paint.textAlign = Paint.Align.LEFT
    val metrics = paint.fontMetrics
    //保证文本基线中心在rect的中间
    val dy = (rectF.top + rectF.bottom - metrics.top - metrics.bottom) / 2
    drawText(text, rectF.right - paint.measureTextWidth(text), dy, paint)
}
