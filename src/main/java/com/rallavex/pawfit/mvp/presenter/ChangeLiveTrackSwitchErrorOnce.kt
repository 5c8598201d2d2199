/*
 * Passes only the first error to onFailure, and only when enabled, then sets the notified flag so
 * any later call using the same flag returns early.
 */
package com.rallavex.pawfit.mvp.presenter

import kotlin.jvm.internal.Ref

private class ChangeLiveTrackSwitchErrorOnce(
    private val enabled: Boolean,
    private val notified: Ref.BooleanRef,
    private val onFailure: ((Throwable?) -> Unit)?
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        if (!enabled || notified.element) return
        onFailure?.invoke(p1)
        notified.element = true
    }
}
