/*
 * Gives a two-tap confirmation. The first accepted tap runs onFirst and opens a window of
 * delayMillis, and a tap inside that window runs onEnsure.
 */
package com.rallavex.pawfit.common.util

class DoubleClickChecker(
    private val delayMillis: Long = DEFAULT_DELAY_MS,
) {
    private var lastClickTime = 0L

    companion object {
        private const val DEFAULT_DELAY_MS = 2000L
    }

    fun handleDoubleClick(
        needHandler: () -> Boolean,
        onFirst: () -> Unit,
        onEnsure: () -> Unit,
    ): Boolean {
        if (needHandler() != true) return false
        // lastClickTime does not move on a confirm, so with the default, every tap within 2000 ms
        // of the first one confirms. At 2500 ms, onFirst runs again.
        if (System.currentTimeMillis() - lastClickTime < delayMillis) {
            // 第二次点击：确认
            onEnsure()
        } else {
            // 第一次点击
            onFirst()
            lastClickTime = System.currentTimeMillis()
        }
        return true
    }
}
