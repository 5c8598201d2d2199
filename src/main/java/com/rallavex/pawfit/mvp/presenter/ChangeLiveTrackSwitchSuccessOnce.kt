/*
 * On the first success while enabled, it calls onFailure with null instead of an error, then sets
 * the notified flag so later calls using it return early.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import kotlin.jvm.internal.Ref

private class ChangeLiveTrackSwitchSuccessOnce(
    private val enabled: Boolean,
    private val notified: Ref.BooleanRef,
    private val onFailure: ((Throwable?) -> Unit)?
) : (JsonResponse<Void>) -> Unit {
    override fun invoke(p1: JsonResponse<Void>) {
        if (!enabled || notified.element) return
        onFailure?.invoke(null)
        notified.element = true
    }
}
