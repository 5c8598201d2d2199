/*
 * Draws a battery level indicator. update stores six state values and invalidates the view. onDraw
 * reads them along with the size cached in onSizeChanged. With isTR3OrAbove set, power is a
 * percentage and one rounded bar grows in proportion to it; otherwise power counts filled blocks
 * out of three. The fill colour is picked from the state in a fixed priority order, and the normal
 * and offline colours follow dark mode through getDarkUtils.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.viewDpToPxEdit

/**
 * 电量模块
 */
public class PowerViewIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Cached from onSizeChanged; onDraw draws nothing while either is 0.
     */
    public var w: Int = 0
    public var h: Int = 0

    /**
     * A percentage in bar mode, or a number of filled blocks (clamped to 0..3) in block mode.
     */
    public var power: Int = 0

    public var isTR3OrAbove: Boolean = false

    public var online: Boolean = false

    public var charing: Boolean = false

    public var powerSaveMode: Boolean = false
    public var longBatteryMode: Boolean = false

    private val colorNormal by lazy { Color.parseColor("#91959D") }
    private val colorNormalDark by lazy { Color.parseColor("#EBEBEB") }
    private val colorOffline by lazy { Color.parseColor("#40DCDCDC") }
    private val colorOfflineDark by lazy { Color.parseColor("#5A5A5A") }
    private val colorGreen by lazy { Color.parseColor("#13E52E") }
    private val colorRed by lazy { Color.parseColor("#df4141") }
    private val colorSaveMode by lazy { Color.parseColor("#FFCF28") }
    private val colorLongBatteryMode by lazy { Color.parseColor("#2EDBEA") }
    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val rect = RectF()
    /**
     * Gap between blocks; half of it insets the bar's left edge.
     */
    private val p2space by lazy { viewDpToPxEdit(0.5f) }
    private val powerRound by lazy { viewDpToPxEdit(1f).toFloat() }


    public fun update(
        power: Int,
        isTR3OrAbove: Boolean,
        online: Boolean,
        charing: Boolean,
        powerSaveMode: Boolean,
        longBatteryMode: Boolean
    ) {
        this.power = power
        this.isTR3OrAbove = isTR3OrAbove
        this.online = online
        this.charing = charing
        this.powerSaveMode = powerSaveMode
        this.longBatteryMode = longBatteryMode
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (w == 0 || h == 0 ) {
            return
        }
        if (isTR3OrAbove) {
            // A level of 0 draws nothing at all, not even an empty bar.
            if (power == 0) {
                return
            }
            val checkPaddings = p2space / 2f
            // Capped at 1.0: a power of 150 fills the bar as fully as 100 does.
            val usePower = (power * 1.0 / 100).coerceAtMost(1.0)

            // The priority is offline, charging, power save, low battery (20 or less, red), long
            // battery, then normal.
            val color = if (!online) {
                colorOfflineAuto
            } else if (charing) {
                colorGreen
            } else if (powerSaveMode) {
                colorSaveMode
            } else if (power <= 20) {
                colorRed
            } else if (longBatteryMode){
                colorLongBatteryMode
            }else{
                colorNormalAuto
            }
            // Example: with w=100, p2space=2 and power 50, the bar spans from 1 to 98 × 0.5 = 49.
            rect.set(checkPaddings, 0f, ((w - p2space) * usePower).toFloat(), h.toFloat())
            paint.color = color
            canvas.drawRoundRect(rect, powerRound, powerRound, paint)
        } else {
            // Example: with w=100 and p2space=2, each block is (100 − 6) / 3 ≈ 31.33 wide.
            val blockWidth = (w - p2space * BAR_COUNT) / BAR_COUNT.toFloat()
            // Unlike bar mode, there is no red low-battery state, and long battery mode outranks
            // power save.
            val color = if (!online) {
                colorOfflineAuto
            } else if (charing) {
                colorGreen
            } else if (longBatteryMode) {
                colorLongBatteryMode
            }else if (powerSaveMode) {
                colorSaveMode
            } else {
                colorNormalAuto
            }
            paint.color = color
            val fillBlockCount = power.coerceAtLeast(0).coerceAtMost(BAR_COUNT)
            for (i in 0 until fillBlockCount) {
                // Each block starts half a gap in, plus one gap per earlier block. With the
                // numbers above, block 1 spans 34.33 to 65.67 and block 2 ends at 99.
                val start = blockWidth * i + p2space * (i + 0.5f)
                val end = start + blockWidth
                rect.set(start, 0f, end, h.toFloat())
                canvas.drawRoundRect(rect, powerRound, powerRound, paint)
            }
        }
    }

    /**
     * Evaluated on every draw, so a dark mode change shows on the next redraw.
     */
    private val colorNormalAuto: Int
        get() {
            return if (getDarkUtils().isDark()) {
                colorNormalDark
            } else {
                colorNormal
            }
        }

    private val colorOfflineAuto: Int
        get() {
            return if (getDarkUtils().isDark()) {
                colorOfflineDark
            } else {
                colorOffline
            }
        }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.w = w
        this.h = h
    }

    private companion object {
        private const val BAR_COUNT = 3
    }
}
