/*
 * Adapts a (progress, index) callback into the optional (isSend, percent) callback.
 */
package com.rallavex.pawfit.common.util

/**
 * 通知进度
 */
@JvmInline
internal value class ProgressNotifier(
    private val callback: ((isSend: Boolean, progress: Double) -> Unit)?
) : (Double, Int) -> Unit {

    /**
     * Scales the fraction to a percentage, marks it as sending and drops the index, e.g. 0.25
     * becomes (true, 25.0). A null callback means nothing happens.
     */
    private fun notifyProgress(progress: Double, @Suppress("UNUSED_PARAMETER") index: Int) {
        callback?.invoke(true,progress * 100)
    }

    override fun invoke(progress: Double, index: Int) {
        notifyProgress(progress = progress, index = index)
    }
}
